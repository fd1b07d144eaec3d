// Stand-in for androidx.browser.
package androidx.browser.customtabs

interface j_2
