/*
 * Shows a paged list of documents for the category passed in the launching intent, and lets the
 * user download, open or share a document. onStart, pull-to-refresh and load-more all go through
 * getData, which fills the adapter and the shared `list` field. A download tap first sends the
 * user to login if nobody is signed in. Otherwise it asks the server, then requests storage
 * permission, then runs initGetAppPack, which saves the file and reloads page 1. Network callbacks
 * arrive off the main thread, so each one moves to the UI thread with runOnUiThread before it
 * touches views.
 */
package com.pelnoro.common.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.adapter.DownLoadAdapter
import com.pelnoro.common.bean.DownLoadInfo
import com.pelnoro.common.util.AndroidFileUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.wxshare.ShareFileDialog
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.bean.BannerInfo
import com.luck.picture.lib.permissions.RxPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.request.BaseRequest

import kotlinx.android.synthetic.main.activity_new_download.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import java.io.File
import java.io.IOException
import java.text.DecimalFormat

class DownloadInfoActivity : AppCompatActivity() {

    /**
     * Item clicks index into this list, so it must match what the adapter shows; a page-1 response
     * replaces it and hands the new list to the adapter with setNewData.
     */
    var list: ArrayList<DownLoadInfo> = ArrayList()
    private lateinit var adapter: DownLoadAdapter
    /**
     * Page number of the latest list request, starting at 1. getData resets or increments it
     * before sending, and a failed load-more decrements it again.
     */
    private var page = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_download)
        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener { finish() }
        tv_center_title.text = "方案文档"
        // The image on this button is loaded separately by getCasePic.
        iv_case.setOnClickListener { startActivity(Intent(this@DownloadInfoActivity,CaseActivity::class.java)) }
        initRecyclerView()
        getCasePic()
    }

    private fun initRecyclerView() {
        refreshLayout.setOnRefreshListener { getData(true) }
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = DownLoadAdapter(list)
        recyclerView.adapter = adapter
        // Load-more fetches the next page; pull-to-refresh above fetches page 1 again.
        adapter.setOnLoadMoreListener({ getData(false) }, recyclerView)
        adapter.setOnItemChildClickListener { _, view, i ->
            val url = list[i].file_url
            val extension_name = DownLoadAdapter.fileSuffix(url)
            val path = MainApp.getSystemFilePath(this)
            val file = "$path/${localFileName(list[i].name, extension_name)}"
            when (view.id) {
                R.id.iv_download, R.id.tv_download -> {
                    val info = MainApp.getPreferencesUtil().getUser()
                    // A user_id of 0 means no user is signed in, so the tap opens login instead of
                    // downloading.
                    if (info.user_id == 0) {
                        startActivity(Intent(this@DownloadInfoActivity, LoginActivity::class.java))

                    } else {
                        downLoadFile(list[i].id, list[i].file_url,list[i].name)
                    }
                }
                R.id.tv_open -> openFile(file)
                R.id.tv_share -> ShareFileDialog(this@DownloadInfoActivity, file).show()
            }

        }
    }

    /**
     * Posts the item id as file_id and starts the real download only when the server reports
     * success; otherwise it shows the server's message. The parameter named cat_id holds the
     * item's id, not a category.
     */
    private fun downLoadFile(cat_id:String,url:String,name:String) {
        val map = HashMap<String, Any>()
        map["file_id"] = cat_id
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/file/download", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread { ToastUtil.showLong(this@DownloadInfoActivity, "网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpResultList<DownLoadInfo> = GsonUtil.getInstance().fromJson(response.body()!!.string(), object : TypeToken<HttpResultList<DownLoadInfo>>() {}.type)
                runOnUiThread {
                    if (data.isStatus) {
                        downLoad(url, name)
                    } else {
                        ToastUtil.showLong(this@DownloadInfoActivity, data.message)
                    }
                }
            }

        })
    }

    /**
     * requestEach emits once for the single requested permission; the file download starts only if
     * that permission is granted.
     */
    @SuppressLint("CheckResult")
    fun downLoad(url:String,name:String){
        RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
            if (permission.granted) {// 用户已经同意该权限
                val extension_name = DownLoadAdapter.fileSuffix(url)

                // The second argument is a full file name, e.g. name "plan" plus suffix ".pdf"
                // gives "plan.pdf", even though the receiving parameter is called extension_name.
                initGetAppPack(url, localFileName(name, extension_name))
            } else {
                ToastUtil.showLong(this@DownloadInfoActivity, "拒绝了下载权限")
            }
        }

    }

    /**
     * 下载文件并显示下载进度
     */
    private fun initGetAppPack(url: String, extension_name: String) {
        val builder: AlertDialog.Builder
        // On API 21 and above the dialog gets the AppCompat light alert theme explicitly.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
        }else{
            builder = AlertDialog.Builder(this)
        }
        builder.setTitle("文件下载中")


        val view = LayoutInflater.from(this).inflate(R.layout.upgrade_dialog, null)
        val progressBar = view.findViewById<ProgressBar>(R.id.upgrade_progress)
        val speedView = view.findViewById<TextView>(R.id.upgrade_speed)
        builder.setView(view)

        val dialog = builder.create()
        dialog.show()

        val headers = HttpHeaders()
        OkGo.get(url).
            headers(headers).
                execute(object : FileCallback(MainApp.getSystemFilePath(this), extension_name) {
            override fun onBefore(request: BaseRequest<out BaseRequest<*>>?) {

            }

            // After a successful save the dialog closes and page 1 reloads, so the list is fetched
            // fresh.
            override fun onSuccess(file: File?, call: Call, response: Response?) {
                dialog.dismiss()
                getData(true)
                ToastUtil.showLong(this@DownloadInfoActivity,"下载完成")

            }

            // progress runs from 0 to 1. For example, 0.456 shows as "46%" because DecimalFormat
            // rounds, while the bar gets 45 because toInt truncates.
            override fun downloadProgress(currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long) {
                val format = DecimalFormat("#0")
                speedView!!.text = format.format(progress * 100.0) + ""+"%"
                progressBar!!.max = 100
                progressBar.progress = (progress * 100).toInt()

            }

            // On failure the dialog is dismissed so it does not stay on screen.
            override fun onError(call: Call?, response: Response?, e: Exception?) {
                super.onError(call, response, e)
                dialog.dismiss()

                ToastUtil.showLong(this@DownloadInfoActivity,"下载失败,请检查网络！")

            }



        })
    }


    private fun openFile(filePath: String) {
        startActivity(AndroidFileUtil.openFile(this, filePath))
    }

    /**
     * File(...).name keeps only the last path segment, so separators in a document name cannot
     * leave the target directory. For example, "docs/../x" with ".pdf" becomes "x.pdf", and a
     * result of "." or ".." is replaced by "_".
     */
    private fun localFileName(name: String, extension: String): String {
        val fileName = File(name + extension).name
        return if (fileName == "." || fileName == "..") "_" else fileName
    }

    /**
     * Reloads page 1 every time the activity becomes visible, including on return from login or
     * from opening a file.
     */
    override fun onStart() {
        super.onStart()
        getData(true)
    }

    fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        val map = HashMap<String, Any>()
        map["page"] = page
        // The category id is read from the intent on every call; getStringExtra gives null if the
        // extra is absent.
        val cat_id = intent.getStringExtra("cat_id")
        map["cat_id"] = cat_id
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/file/list", map, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    // Undoes the increment so the next load-more retries the same page. The page >
                    // 1 guard keeps the page from dropping below 1.
                    if (!isRefresh && page > 1) page--
                    complete()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpResultList<DownLoadInfo> = GsonUtil.getInstance().fromJson(response.body()!!.string(), object : TypeToken<HttpResultList<DownLoadInfo>>() {}.type)
                runOnUiThread {
                    // Runs before the status check, so the refresh and load-more indicators stop
                    // even when the server reports an error.
                    complete()
                    if (data.isStatus) {
                        if (page == 1) {
                            list = data.result as ArrayList<DownLoadInfo>
                            adapter.setNewData(list)
                            // The empty view is set only when the first page comes back with no
                            // items.
                            if (list.size < 1) {
                                val empty = layoutInflater.inflate(R.layout.common_empty, null)
                                val tv_empty = empty.findViewById<TextView>(R.id.tv_empty)
                                tv_empty.text = "暂无相关文档"
                                adapter.setEmptyView(empty)
                            }
                        } else {
                            adapter.addData(data.result)
                        }
                        // Fewer than 10 results counts as the last page. For example, 7 items end
                        // load-more, while exactly 10 allow another request.
                        if (data.result.size < 10) {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        ToastUtil.showLong(this@DownloadInfoActivity, data.message)
                    }
                }
            }

        })
    }

    /**
     * Loads the first banner of type 4 into the case button; network failures are ignored and the
     * button keeps its current image.
     */
    private fun getCasePic() {
        val map = HashMap<String,Any>()
        map["type"] = 4
        HttpUtil.sendPostRequest("https://app.example/website/mobile/index.php/index/roll",map,object :Callback{
            override fun onFailure(call: Call?, e: IOException?) {
            }

            override fun onResponse(call: Call, response: Response) {
                val data:HttpResultList<BannerInfo> = GsonUtil.getInstance().fromJson(response.body()?.string(),object :TypeToken<HttpResultList<BannerInfo>>(){}.type)
                runOnUiThread {
                    if (data.isStatus && data.result.isNotEmpty()){
                        ImageLoaderUtil.load(this@DownloadInfoActivity,data.result[0].img_url,iv_case)

                    }
                }
            }

        })
    }


    /**
     * Stops the refresh animation and, only if a load-more is in progress, marks it complete. Both
     * success and failure paths of getData call this.
     */
    fun complete() {
        refreshLayout.finishRefresh()
        if (adapter.isLoading) {
            adapter.loadMoreComplete()
        }
    }

}
