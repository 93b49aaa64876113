/*
 * Stand-in for the WMA (JSR-120) API of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String addr);
}
