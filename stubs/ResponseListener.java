// Stand-in for the network SDK's callback interface (the score/ranking SDK that GameHost talks to).

/**
 * Receives the SDK's answers; GameCanvas calls it from its worker thread, never synchronously.
 * what: 3 = answer to a submit, 8 = answer to a request.
 */
public interface ResponseListener {

    void onResponse(int what, Response response);
}
