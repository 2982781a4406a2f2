/*
 * Exposes the current request and exchange to code that handles a call.
 */
package app.net.call;

public interface CallChain {
    Request2 getRequest();

    Exchange getExchange();
}
