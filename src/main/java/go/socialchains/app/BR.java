/*
 * Integer ids for data-binding properties, mapped back to names by DataBinderMapperImpl.
 */
package go.socialchains.app;

public class BR {
  public static final int _all = 0;

  public static final int gallery = 1;

  public static final int mediaType = 2;
}
