/*
 * String constants for custom permission names, all under the app's package prefix and grouped in
 * the nested permission class, so other code can refer to them by name instead of retyping the
 * literals.
 */
package com.valsato.help;

public final class Manifest {
  public static final class permission {
    public static final String XGPUSH_RECEIVE = "com.valsato.help.permission.XGPUSH_RECEIVE";

    public static final String MESSAGE = "com.valsato.help.push.permission.MESSAGE";

    public static final String C2D_MESSAGE = "com.valsato.help.permission.C2D_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.valsato.help.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "com.valsato.help.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.valsato.help.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.valsato.help.permission.PUSH_WRITE_PROVIDER";
  }
}
