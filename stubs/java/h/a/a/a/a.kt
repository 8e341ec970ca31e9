// Stand-in for the photo picker's set-up entry (outside code, not served): keeps the thumbnail loader.
package h.a.a.a

import h.a.a.ImageLoader

object a {
    lateinit var loader: ImageLoader

    fun a(loader: ImageLoader, authority: String) {
        this.loader = loader
    }
}
