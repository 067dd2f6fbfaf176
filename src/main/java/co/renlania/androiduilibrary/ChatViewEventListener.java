package co.renlania.androiduilibrary;

/**
 * Subclasses must implement both typing callbacks, because neither has a default body.
 */
public abstract class ChatViewEventListener {

    /**
     * This method is called when the user starts typing text. You can use this
     * callback to send a typing indicator through your server-side socket API.
     */
    public abstract void userIsTyping();

    /**
     * This method is called when the user stops typing. You can use this
     * callback to send a typing indicator through your server-side socket API.
     */
    public abstract void userHasStoppedTyping();
}
