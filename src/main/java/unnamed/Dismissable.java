/*
 * One operation that closes whatever implements it.
 */
package unnamed;

/**
 * Something shown on screen that can be closed, such as the painting toolbox popup.
 */
public interface Dismissable
{
    void dismiss();
}
