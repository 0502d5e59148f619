/*
 * Shows a paged list of downloadable documents for one category and lets the user share, open or
 * download each one, with download progress shown in a dialog. getData fetches the list and is
 * triggered from onStart, from becoming visible once the view exists, from pull-to-refresh and
 * from the adapter's load-more hook. page and reqPage together stop late page responses from being
 * appended out of turn. A download first checks for a logged-in user, then posts the file id to
 * the server. Only on a true status does it ask for storage permission and stream the file into
 * the app's file directory.
 */
package com.pelnoro.common.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.DownLoadAdapter
import com.pelnoro.common.bean.DownLoadInfo
import com.pelnoro.common.util.AndroidFileUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.activity.LoginActivity
import com.luck.picture.lib.permissions.RxPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.request.BaseRequest

import kotlinx.android.synthetic.main.common_recyclerview.*

import java.io.File
import java.io.IOException
import java.text.DecimalFormat

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 下载文档
 */

class DownLoadFragment : Fragment() {
    private lateinit var adapter: DownLoadAdapter
    /**
     * Set in onViewCreated. setUserVisibleHint can fire before the view exists, so it loads data
     * only once this is true, because getData's callbacks touch the adapter and the refresh
     * layout.
     */
    private var isViewPrepare = false
    /**
     * Category id sent as cat_id with every list request; set by newInstance, empty otherwise.
     */
    var state = ""

    /**
     * Backing rows for the adapter and the source that item clicks read by position. It is
     * replaced wholesale when page 1 loads.
     */
    private var list = ArrayList<DownLoadInfo>()

    /**
     * Current page: reset to 1 on refresh, incremented for each load-more, and stepped back if a
     * load-more fails.
     */
    private var page = 1

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isViewPrepare)
            getData(true)
    }

    companion object {
        fun newInstance(status: String): DownLoadFragment {
            val fragment = DownLoadFragment()
            fragment.state = status
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.common_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepare = true
        initRecyclerView()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener {
            getData(true)
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter starts with this same list instance; getData later swaps in a new list
        // through setNewData.
        adapter = DownLoadAdapter(list)
        recyclerView.adapter = adapter
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getData(false)
            }
        }, recyclerView)

        adapter.setOnItemChildClickListener { _, view, position ->
            var endName = DownLoadAdapter.fileSuffix(list[position].file_url)
            endName = endName.toLowerCase()
            // A name containing path parts such as ../ would resolve outside the download
            // directory. Such items are rejected before any share, open or download.
            if (!isInDownloadDir(list[position].name + endName)) {
                ToastUtil.showLong(activity, "文件名无效")
                return@setOnItemChildClickListener
            }
            // This is the same path the download writes to, so share and open act on a previously
            // downloaded copy.
            val bath1 =
                MainApp.getSystemFilePath(activity) + "/" + list[position].name + endName
            when (view.id) {
                R.id.tvShare -> {
                    val intent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
                    intent.putExtra(
                        Intent.EXTRA_STREAM,
                        activity?.let {
                            // The file is exposed through the content provider with this authority
                            // rather than as a raw path; if the activity is gone, the stream extra
                            // is null.
                            FileProvider.getUriForFile(
                                it,
                                "com.pelnoro.updateProvider",
                                File(bath1)
                            )

                        }
                    )
                    intent.type = "*/*"
                    startActivity(intent)
                }

                R.id.tvOpen -> {
                    openFile(bath1)
                }
                R.id.tvDownLoad -> {
                    //这有用户信息
                    var user = MainApp.getPreferencesUtil().getUser()
                    // A user id of 0 is treated as not logged in, so the login screen opens
                    // instead of downloading.
                    if (user.user_id == 0) {
                        //启动登录
                        activity?.startActivity(Intent(activity, LoginActivity::class.java))
                    } else {
                        downLoadFile(list[position].id, list[position].file_url, list[position].name)
                    }
                }
            }

        }
    }

    /**
     * Posts the file id first and starts the real transfer only when the server reports success.
     * The body is parsed on the network callback thread, and the UI is touched only through
     * runOnUiThread.
     */
    private fun downLoadFile(id: String, url: String, name: String) {
        val map = HashMap<String, Any>()
        map["file_id"] = id
        HttpUtil.sendPostRequest("https://files.example/website/mobile/index.php/file/download", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                activity?.runOnUiThread {
                    ToastUtil.showLong(activity, "网络错误")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val type = object : TypeToken<HttpResultList<DownLoadInfo>>() {

                }.type
                val data =
                    GsonUtil.getInstance().fromJson<HttpResultList<DownLoadInfo>>(
                        response.body().string(),
                        type
                    )
                activity?.runOnUiThread {
                    if (data.isStatus) {
                        downLoad(url, name)
                    } else {
                        ToastUtil.showLong(activity, data.message)
                    }
                }
            }
        })
    }


    //权限处理
    @SuppressLint("CheckResult")
    fun downLoad(url: String, name: String) {
        //下载
        //权限处理
        val rxPermissions = RxPermissions(activity!!)
        // Only the single storage permission is requested, so the subscriber handles one result
        // for it: granted leads to the download, anything else to a toast.
        rxPermissions.requestEach(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { permission ->
            if (permission.granted) {
                var endName = DownLoadAdapter.fileSuffix(url)
                endName = endName.toLowerCase()
                // The name is checked again here because downLoad is public and takes the name
                // directly.
                if (isInDownloadDir(name + endName)) {
                    initGetAppPack(url, name + endName)
                } else {
                    ToastUtil.showLong(activity, "文件名无效")
                }
            } else {
                ToastUtil.showLong(activity, "拒绝了下载权限")
            }
        }
    }


    /*** 下载文件*/
    private fun initGetAppPack(url: String, extensionName: String) {
        var builder: AlertDialog.Builder? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = activity?.let { AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert) }
        } else {
            builder = activity?.let { AlertDialog.Builder(it) }
        }
        builder!!.setTitle("文件下载中")


        val v: View = LayoutInflater.from(activity).inflate(R.layout.upgrade_dialog, null)
        val progressBar: ProgressBar = v.findViewById(R.id.upgrade_progress) as ProgressBar
        val speedView: TextView = v.findViewById(R.id.upgrade_speed) as TextView
        builder.setView(v)


        val mAlertDialog = builder.create()
        mAlertDialog.show()

        val headers = HttpHeaders()

        // FileCallback writes the body into the system file directory under extensionName, which
        // already carries the lowercased suffix.
        OkGo.get(url).headers(headers).execute(
            object : FileCallback(
                MainApp.getSystemFilePath(activity),
                extensionName
            ) {
                override fun onBefore(request: BaseRequest<*>?) {

                }

                override fun onSuccess(file: File, call: Call, response: Response) {
                    mAlertDialog.dismiss() //下载成功后取消对话框
                    // Reloads page 1 after a finished download.
                    getData(true)
                    ToastUtil.showLong(activity, "下载完成")
                }

                override fun downloadProgress(
                    currentSize: Long,
                    totalSize: Long,
                    progress: Float,
                    networkSpeed: Long
                ) {
                    // progress is scaled by 100 for both views. For example, 0.456 shows "46%"
                    // because DecimalFormat rounds, while the bar gets 45 because toInt truncates.
                    val format = DecimalFormat("#0")
                    speedView.text = format.format((progress.toDouble() * 100)) + "%"
                    progressBar.max = 100
                    progressBar.progress = (progress * 100).toInt()

                }


                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    mAlertDialog.dismiss() //下载失败后取消对话框
                    ToastUtil.showLong(activity, "下载失败,请检查网络！")
                }
            }
        )
    }

    /**
     * Resolves both paths canonically so ../ segments are followed. Requiring base plus separator
     * as the prefix rejects the base itself and sibling folders such as base-other. With base
     * /data/files, "../a.pdf" becomes /data/a.pdf and returns false.
     */
    private fun isInDownloadDir(fileName: String): Boolean {
        val base = File(MainApp.getSystemFilePath(activity)).canonicalFile
        val target = File(base, fileName).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    //打开文件
    private fun openFile(filePath: String) {
        // Starts whatever intent AndroidFileUtil.openFile builds for this path.
        val openIntent = AndroidFileUtil.openFile(activity, filePath)
        startActivity(openIntent)
    }


    override fun onStart() {
        super.onStart()
        // Reloads page 1 each time the fragment starts, on top of the visibility and
        // pull-to-refresh triggers.
        getData(true)
    }

    fun getData(isRefresh: Boolean) {
        // reqPage snapshots the page this call asks for, since later calls may change page before
        // the response arrives.
        if (isRefresh) page = 1 else page++
        val reqPage = page
        val map = HashMap<String, Any>()
        map["page"] = page
        map["cat_id"] = state
        HttpUtil.sendPostRequest("https://files.example/website/mobile/index.php/file/list", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                activity?.runOnUiThread {
                    // A failed load-more rolls page back, so the next attempt requests the same
                    // page again.
                    if (!isRefresh && page > 1) page--
                    complete()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val type = object : TypeToken<HttpResultList<DownLoadInfo>>() {

                }.type
                val data =
                    GsonUtil.getInstance().fromJson<HttpResultList<DownLoadInfo>>(
                        response.body().string(),
                        type
                    )
                activity?.runOnUiThread {
                    // Ends the refresh and load-more spinners whether or not the server reported
                    // success.
                    complete()
                    if (data.isStatus) {
                        //成功
                        if (reqPage == 1) {
                            // Replacing the reference keeps item clicks, which index into list, in
                            // step with the rows the adapter now shows.
                            list = data.result as ArrayList<DownLoadInfo>
                            adapter.setNewData(list)
                            if (list.size < 1) {
                                var view = layoutInflater.inflate(R.layout.common_empty, null)
                                var tv = view.findViewById<TextView>(R.id.tv_empty)
                                tv.text = "暂无相关文档"
                                adapter.setEmptyView(view)
                            }
                        } else if (page == reqPage) {
                            // Appends only if no newer request has moved page since, so a stale
                            // page response is dropped. For example, a page-2 reply arriving after
                            // a refresh reset page to 1 is ignored.
                            adapter.addData(data.result)
                        }
                        // Fewer than 10 rows ends paging. For example, a page of 7 items means no
                        // further load-more requests.
                        if (data.result.size < 10) {
                            adapter.loadMoreEnd() //将该次请求设置为最后一页
                        }
                    } else {
                        ToastUtil.showLong(activity, data.message)
                    }
                }
            }
        })
    }

    fun complete() {
        // refreshLayout may be null once the view is destroyed, hence the ?. call.
        refreshLayout?.finishRefresh()
        // loadMoreComplete is needed only when a load-more is in progress; a pull-to-refresh skips
        // it.
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }
}
