/*
 * Stand-in for the okhttp sub-package that the controller imports (outside code that can't be
 * had here): the callback of a Call.
 */
package okhttp3.hyprmx;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
