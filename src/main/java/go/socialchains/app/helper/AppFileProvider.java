/*
 * Declares a FileProvider subclass with no added behavior.
 */
package go.socialchains.app.helper;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider{

}
