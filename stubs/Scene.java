// Stand-in for the network SDK's scene object (the score/ranking SDK that GameHost talks to),
// the value GameCanvas.getScene() returns after a request is answered.

/**
 * What the score server answered to the last request: its kind, its argument and its text.
 */
public class Scene {

    private int kind;
    private int arg;
    private String text;

    public Scene(int kind, int arg, String text) {
        this.kind = kind;
        this.arg = arg;
        this.text = text;
    }

    public int getKind() {
        return kind;
    }

    public int getArg() {
        return arg;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return "Scene[" + kind + ", " + arg + ", " + text + "]";
    }
}
