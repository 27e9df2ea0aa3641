/*
 * Empty subclass that takes every member from BaseHelper.
 */
package unnamed;

public class BaseComponent extends BaseHelper {}
