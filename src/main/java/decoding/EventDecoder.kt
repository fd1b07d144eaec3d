/*
 * An empty class with no state; PublisherFactory hands its one instance to every Publisher.
 */
package decoding

class EventDecoder
