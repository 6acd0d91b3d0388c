package app.ui.login.otp

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import co.tarly.uthly.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun launcherShowsThreeSplashPages() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent(launch)).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager_splash)
        assertEquals(3, pager.adapter!!.itemCount)

        val titles = listOf("Welcome to Uthly", "Structured content", "Stay in touch")
        val subtitles = context.resources.getStringArray(R.array.splash_revamp_sub_text)
        val images = listOf(R.mipmap.ic_launcher, R.drawable.ic_structured_content, R.drawable.ic_splash_communication)
        for (page in 0..2) {
            pager.setCurrentItem(page, false)
            ShadowLooper.idleMainLooper()
            val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)!!
            val view = holder.itemView
            assertEquals(titles[page], view.findViewById<TextView>(R.id.text_view_description).text.toString())
            assertEquals(subtitles[page], view.findViewById<TextView>(R.id.text_view_sub_description).text.toString())
            val image = view.findViewById<ImageView>(R.id.image_splash_revamp)
            assertNotNull(image.drawable)
            assertEquals(images[page], shadowOf(image.drawable).createdFromResId)
        }
    }
}
