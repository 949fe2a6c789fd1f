/*
 * Empty public class in this package; it declares no fields, constructors or methods.
 */
package jp.co.dorlero.android.fluct.jar;

public class AppLog {
}
