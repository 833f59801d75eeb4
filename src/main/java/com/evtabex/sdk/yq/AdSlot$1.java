/*
 * Package-private empty class with a no-argument constructor and no fields or methods.
 */
package com.evtabex.sdk.yq;

class AdSlot$1 {
    AdSlot$1() {
    }
}
