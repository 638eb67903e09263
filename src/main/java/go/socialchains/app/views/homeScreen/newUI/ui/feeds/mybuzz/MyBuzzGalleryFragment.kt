/*
 * Shows one paged gallery, either images or videos, picked by a type stored in the fragment
 * arguments. onCreate gets a fragment-scoped MyBuzzViewModel and reads the type. onCreateView then
 * inflates the layout, attaches the lazily built adapter and observes the LiveData that matches
 * the type. Each new list goes to the adapter, and a second later the code shows either the list
 * or the empty-state holder. Tapping an item opens that post's comments. The type must be read in
 * onCreate before the adapter or the observer is first used.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import go.socialchains.app.R
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.MyBuzzGalleryAdapter
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem
import kotlinx.android.synthetic.main.fragment_my_buzz_gallery.view.*

class MyBuzzGalleryFragment : Fragment(), MyBuzzGalleryAdapter.OnGalleryClickListner {

    companion object {
        /**
         * Bundle key that newInstance writes the type under and onCreate reads it back from.
         */
        private const val MyBuzzGalleryFragment_TYPE = "type"

        @JvmStatic
        fun newInstance(type: MyBuzzGalleryAdapter.TYPE) = MyBuzzGalleryFragment().apply {
            arguments = Bundle().apply {
                putSerializable(MyBuzzGalleryFragment_TYPE, type)
            }
        }
    }

    private lateinit var pView: View
    private lateinit var type: MyBuzzGalleryAdapter.TYPE
    private lateinit var viewModel: MyBuzzViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so each pager page gets its own ViewModel instance.
        viewModel = ViewModelProvider(this)[MyBuzzViewModel::class.java]
        arguments?.let {
            // type is lateinit, so if arguments were null, the adapter and observeGallery would
            // throw UninitializedPropertyAccessException on first use.
            type = it.getSerializable(MyBuzzGalleryFragment_TYPE) as MyBuzzGalleryAdapter.TYPE
        }
    }

    // Lazy so it is built after onCreate has set type; it is first touched in onCreateView.
    private val galleryAdapter: MyBuzzGalleryAdapter by lazy {
        MyBuzzGalleryAdapter(this, type)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        pView = inflater.inflate(R.layout.fragment_my_buzz_gallery, container, false)
        pView._rvGallery.adapter = galleryAdapter
        // Uses viewLifecycleOwner, so updates stop when the view is destroyed and a recreated view
        // observes again without stacking observers.
        observeGallery()
        return pView
    }

    private fun observeGallery() {
        // Any type other than VIDEO, such as IMAGE, reads the image list.
        val res = when (type) {
            MyBuzzGalleryAdapter.TYPE.VIDEO -> viewModel.videoGalleryResult
            else -> viewModel.imageGalleryResult
        }
        res.observe(viewLifecycleOwner,
            Observer<PagedList<BuzzGalleryItem>> {
                galleryAdapter.submitList(it)
                handleNopostsVisibility(it, type)

            })
    }

    // One second after each list arrives, it toggles between the list and the empty holder. For
    // example, a list of size 0 hides _rvGallery and shows nodataHolder, and a list of size 3 does
    // the reverse. A null list changes nothing. requireView throws if the view is already gone
    // when the delayed block runs, and the catch blocks only print that failure.
    private fun handleNopostsVisibility(it: PagedList<BuzzGalleryItem>?, type: MyBuzzGalleryAdapter.TYPE) {
        try {
            requireView().nodataHolder.postDelayed(
                {

                    try {
                        it?.let {

                            if (type == MyBuzzGalleryAdapter.TYPE.IMAGE) {
                                if (it.size > 0) {
                                    requireView().nodataHolder.visibility = View.GONE
                                    requireView()._rvGallery.visibility = View.VISIBLE
                                } else {
                                    requireView()._rvGallery.visibility = View.GONE
                                    requireView().nodataHolder.visibility = View.VISIBLE
                                }
                            }
                            if (type == MyBuzzGalleryAdapter.TYPE.VIDEO) {
                                if (it.size > 0) {
                                    requireView().nodataHolder.visibility = View.GONE
                                    requireView()._rvGallery.visibility = View.VISIBLE
                                } else {
                                    requireView()._rvGallery.visibility = View.GONE
                                    requireView().nodataHolder.visibility = View.VISIBLE
                                }
                            }


                        }
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onGalleryItemClicked(item: BuzzGalleryItem, adapterType: MyBuzzGalleryAdapter.TYPE) {
        // The item id is passed to the comments screen as a string.
        ApplicationNavigation.getInstance().showPostComments(requireContext(), item.id.toString())
    }
}
