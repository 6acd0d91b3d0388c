package app

import co.tarly.uthly.R

/**
 * View ids under the names the code looks them up by; each is the id of its layout view.
 */
object ViewIds {
    const val rb_item = R.id.rb_item
}
