/*
 * Package-private class whose only member is an empty no-argument constructor.
 */
package LordeLin;

class signer{
    public signer(){}
}
