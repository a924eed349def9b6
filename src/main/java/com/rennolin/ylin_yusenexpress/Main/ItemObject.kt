/*
 * Holds a mutable display name paired with an integer image identifier.
 */
package com.rennolin.ylin_yusenexpress.Main

class ItemObject {
    var name: String
    var imageId = 0

    constructor(name: String, imageId: Int) {
        this.name = name
        this.imageId = imageId
    }
}
