/*
 * Integer codes 0 to 3 for conversation kinds; the annotation lists no values, so it restricts
 * nothing.
 */
package go.socialchains.app.helper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConversationType {
  public static final int SELF = 0;
  public static final int NORMAL = 1;
  public static final int GROUP = 2;
  public static final int BROADCAST = 3;

  @Retention(RetentionPolicy.SOURCE)
  public @interface conversationType {
  }
}
