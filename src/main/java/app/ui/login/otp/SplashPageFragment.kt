/*
 * Shows one page of a splash carousel. newInstance stores the page position in the arguments,
 * onCreate reads it back, and onViewCreated uses it to pick the image, headline and subheading
 * from matching lists. The view binding exists only between onCreateView and onDestroyView.
 */
package app.ui.login.otp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.tarly.uthly.R
import app.databinding.SplashRevampBinding

class SplashPageFragment : Fragment() {
    private var position: Int = 0

    private var _binding : SplashRevampBinding ?= null
    /**
     * Throws if it is accessed before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    companion object Factory {

        fun newInstance(position: Int): SplashPageFragment {
            val fragment = SplashPageFragment()
            val args = Bundle()
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent.
            position = it.getInt("position")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View {
        _binding = SplashRevampBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    val images = arrayListOf(R.mipmap.ic_launcher, R.drawable.ic_structured_content, R.drawable.ic_splash_communication)
    val description = resources.getStringArray(R.array.splash_revamp_text).toMutableList()
    // The welcome line is inserted at index 0, so entries from splash_revamp_text start at
    // position 1. For example, position 2 shows ic_splash_communication with the array's second
    // entry. The position must be a valid index in all three lists.
    description.add(0, String.format(getString(R.string.welcome_to),getString(R.string.app_name)))
    val subDescriptions = resources.getStringArray(R.array.splash_revamp_sub_text).toMutableList()


    binding.imageSplashRevamp.setImageResource(images[position])
    binding.textViewDescription.text = description[position]
    binding.textViewSubDescription.text = subDescriptions[position]
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here stops the fragment from keeping the destroyed view hierarchy
        // alive.
        _binding = null
    }
}
