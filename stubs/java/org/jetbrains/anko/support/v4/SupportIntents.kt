/*
 * Stand-in for Anko (org.jetbrains.anko.support.v4, anko-support-v4), not the real library: the
 * Fragment form of startActivity<T>(pairs), for androidx Fragments.
 */
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoInternals

/** Starts the activity [T] from this fragment with [params] as intent extras. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(requireActivity(), T::class.java, params))
