/*
 * Callback that receives a single String value.
 */
package am.itsoft.youtomp3.interfaces;

public interface IStringCallback
{
    void execute(String value);
}
