/*
 * Runs on the UI thread once the category tabs have been fetched and turns them into a two-column
 * picker. It copies each top-level name into tab_name_list and builds a parallel list of child
 * names in tab_name_list_01. It then builds and shows an options picker whose selection sets the
 * activity's cat_id and the tv_classify text.
 */
package com.pelnoro.common.activity

import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.pelnoro.R
import com.pelnoro.common.bean.PartsTabInfo
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.widget.ProgressDialogUtil

import kotlin.jvm.internal.Ref

/**
 * Because data is an ObjectRef, its element is read when run() executes, not when this object is
 * built.
 */
class PartsEditActivityTabsResponse constructor(private val callback: GetTabsCallback, private val data: Ref.ObjectRef<HttpResultList<PartsTabInfo>>) : Runnable {
    override fun run() {
        ProgressDialogUtil.dismiss()
        // When the status is false, the dialog is still dismissed but no picker is built or shown.
        if (data.element.isStatus) {
            callback.activity.tab_list = data.element.result as ArrayList<PartsTabInfo>
            var size = callback.activity.tab_list.size
            // Each pass adds exactly one entry to each of the two name lists, so index i stays
            // aligned for the picker. For example, categories A with children x and y, and B with
            // none, give [A, B] and [[x, y], []]. When size is 0 the range 0..-1 is empty.
            for (i in 0..(size - 1)) {
                callback.activity.tab_name_list.add(callback.activity.tab_list[i].name)
                var tab_name_list_02 = ArrayList<String>()
                if (callback.activity.tab_list[i].children != null) {
                    var size_02 = callback.activity.tab_list[i].children.size
                    for (i1 in 0..(size_02 - 1)) {
                        tab_name_list_02.add(callback.activity.tab_list[i].children[i1].name)
                    }
                }
                callback.activity.tab_name_list_01.add(tab_name_list_02)
            }
            // Pick a category, or a sub-category when the category has children
            callback.activity.tab_pvOptions = OptionsPickerBuilder(callback.activity, OnOptionsSelectListener { options1, option2, options3, v ->
                if (callback.activity.tab_list[options1].children != null && callback.activity.tab_list[options1].children.size > 0) {
                    // option2 indexes the children of options1, matching
                    // tab_name_list_01[options1]; the id must be non-null and numeric.
                    callback.activity.cat_id = Integer.parseInt(callback.activity.tab_list[options1].children[option2].id!!)
                    (callback.activity.findViewById(R.id.tv_classify) as TextView).text = callback.activity.tab_list[options1].name + "-" + callback.activity.tab_list[options1].children[option2].name
                } else {
                    callback.activity.cat_id = Integer.parseInt(callback.activity.tab_list[options1].id!!)
                    (callback.activity.findViewById(R.id.tv_classify) as TextView).text = callback.activity.tab_list[options1].name
                }
            }).build<String>()
            // The third level is null, so the picker shows two columns.
            callback.activity.tab_pvOptions.setPicker(callback.activity.tab_name_list, callback.activity.tab_name_list_01, null)
            callback.activity.tab_pvOptions.show()
        }
    }
}
