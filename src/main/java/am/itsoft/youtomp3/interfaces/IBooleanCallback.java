/*
 * Callback that receives a single boolean value.
 */
package am.itsoft.youtomp3.interfaces;

public interface IBooleanCallback
{
    void execute(boolean value);
}
