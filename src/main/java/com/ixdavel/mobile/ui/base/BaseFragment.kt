/*
 * Base for fragments whose view is a data-binding layout. onCreateView inflates the layout named
 * by getLayoutId into viewDataBinding, without attaching it to the container, and returns its
 * root. onViewCreated then calls setupUI, ties the binding to the view's lifecycle and runs
 * pending bindings at once.
 */
package com.ixdavel.mobile.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class BaseFragment<T : ViewDataBinding> : Fragment() {
    /**
     * Null until onCreateView runs and never cleared afterwards. Subclasses dereference it with
     * !!, so they may only use it from onViewCreated onward.
     */
    var viewDataBinding: T? = null
    private var rootView: View? = null

    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun setupUI()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewDataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        rootView = viewDataBinding?.getRoot()

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        // With viewLifecycleOwner, LiveData updates stop once the view is destroyed, even while
        // the fragment instance stays in the back stack.
        viewDataBinding?.setLifecycleOwner(viewLifecycleOwner)
        viewDataBinding?.executePendingBindings()
    }
}
