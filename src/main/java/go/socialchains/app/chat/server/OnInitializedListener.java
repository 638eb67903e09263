package go.socialchains.app.chat.server;

/**
 * Initialization callback, extending the base manager contract, for components to implement.
 */
public interface OnInitializedListener extends BaseManagerInterface {

    void onInitialized();
}
