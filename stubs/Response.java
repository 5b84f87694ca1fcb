// Stand-in for the network SDK's answer object (the score/ranking SDK that GameHost talks to).

/**
 * One answer of the score server: a status (0 = accepted, -1 = the server could not be reached,
 * any other value = refused by the server) and the server's message.
 */
public class Response {

    private int status;
    private String message;

    public Response(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return "Response[" + status + ", " + message + "]";
    }
}
