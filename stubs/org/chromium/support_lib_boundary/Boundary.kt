// Stand-in for Chromium's WebView boundary: the WebView host hands in the factory.
package org.chromium.support_lib_boundary

import android.webkit.WebView
import java.lang.reflect.InvocationHandler

/**
 * Lacks the real interface's other getters, such as getTracingController.
 */
interface WebViewProviderFactoryBoundaryInterface {
    fun createWebView(view: WebView?): InvocationHandler?
    fun getStatics(): InvocationHandler?
    fun getWebkitToCompatConverter(): InvocationHandler?
    fun getSupportedFeatures(): Array<String>?
}

interface StaticsBoundaryInterface
interface WebViewProviderBoundaryInterface
interface WebkitToCompatConverterBoundaryInterface
