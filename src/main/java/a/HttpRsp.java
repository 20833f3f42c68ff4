package a;

/**
 * This is called on the main thread, once per request unless the request is cancelled.
 */
public interface HttpRsp {

    /**
     * text is null when the request failed and no recent response was stored.
     */
    public void onRsp(String text);

}
