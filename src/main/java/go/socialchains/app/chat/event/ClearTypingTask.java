/*
 * Background task whose doInBackground does nothing and returns null.
 */
package go.socialchains.app.chat.event;

public class ClearTypingTask extends AsyncTaskThread<Void, Void> {
    @Override
    public Void doInBackground(Void... voids) {
        return null;
    }
}
