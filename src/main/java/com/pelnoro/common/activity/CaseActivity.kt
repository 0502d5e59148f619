/*
 * Shows a screen of downloadable case files and a two-column picture grid, and lets a logged-in
 * user download, open or share those files, or start a customer-service chat. Every server call
 * runs through HttpUtil or OkGo, parses the JSON body with Gson on the callback thread, and
 * switches to runOnUiThread before touching views or adapters. initView wires the buttons, then
 * initRecyclerView creates both adapters before getPics and getData fill them, so the callbacks
 * always find assigned adapters. A file download runs as a chain: downLoadFile asks the server,
 * downLoad requests storage permission, and initGetAppPack fetches the file into the app's system
 * file path and then reloads the list.
 */
package com.pelnoro.common.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.boss.bean.MoneyInfo
import com.pelnoro.common.adapter.CaseAdapter
import com.pelnoro.common.adapter.CasePicsAdapter
import com.pelnoro.common.bean.DownLoadInfo
import com.pelnoro.common.util.AndroidFileUtil
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.activity.PicInfoActivity
import com.pelnoro.home.bean.BannerInfo
import com.luck.picture.lib.permissions.RxPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.request.BaseRequest
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_case.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CaseActivity : BaseActivity() {
    /**
     * Assigned in initRecyclerView; being lateinit, any use before that call throws, which is why
     * the requests that call setNewData start only after both adapters exist.
     */
    lateinit var adapter : CaseAdapter
    lateinit var tAdapter : CasePicsAdapter
    /**
     * Replaced wholesale by getData; the item click handler reads this field at click time, so
     * positions always index the most recently loaded list.
     */
    var list = ArrayList<DownLoadInfo>()
    /**
     * Replaced by getPics and read by the grid's click handler to pick the tapped image's img_url.
     */
    var tList = ArrayList<BannerInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case)

        initView()
    }

    private fun initView() {
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener {
            finish()
        }
        tv_center_title.text = "施工方案设计"

        btn_chat.setOnClickListener {
            val preferencesUtil = MainApp.getPreferencesUtil()
            var user = preferencesUtil.getUser()
            // A user_id of 0 is treated as not logged in, so the user is sent to LoginActivity
            // instead of the chat.
            if(user.user_id==0){
                startActivity(Intent(this, LoginActivity::class.java))
            }else{
                getCustomerService()
            }
        }

        btn_call.setOnClickListener {
            var intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+MainApp.phone))
            startActivity(intent)
        }
        initRecyclerView()
        getCaseVisiable()
    }

    /**
     * Fetches the customer-service account and, on a successful status, opens ChatActivity with
     * that account's user_customer as accept_id; a failed status shows the server message.
     */
    private fun getCustomerService() {
        val params = HashMap<String, String>()
        HttpUtil.sendGetRequest("https://server.example/website/mobile/index.php/order/set", params, object : okhttp3.Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread { ToastUtil.showLong(this@CaseActivity, "网络错误") }
            }

            override fun onResponse(call: Call?, response: Response) {
                run {
                    val body = response.body()
                    // Parsing happens on the OkHttp callback thread; only the view work below is
                    // posted to the UI thread.
                    val data : HttpResult<MoneyInfo> =
                            GsonUtil.getInstance().fromJson(body?.string(), object : TypeToken<HttpResult<MoneyInfo>>() {}.type)

                    runOnUiThread{
                        if (data.isStatus()) {
                            startActivity(Intent(this@CaseActivity,ChatActivity::class.java).putExtra("type","0").putExtra("accept_id",data.result.user_customer).putExtra("name","客服"))
                        } else {
                            ToastUtil.showLong(this@CaseActivity, data.message)
                        }
                    }

                }

            }
        })
    }

    /**
     * Asks the server whether the case section is enabled and shows or hides the tab and list
     * layouts to match.
     */
    private fun getCaseVisiable() {
        val params = HashMap<String, String>()
        HttpUtil.sendGetRequest("https://server.example/website/mobile/index.php/index/set", params, object : okhttp3.Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread { ToastUtil.showLong(this@CaseActivity, "网络错误") }
            }

            override fun onResponse(call: Call?, response: Response) {

                run {
                    val body = response.body()
                    val data : HttpResult<MoneyInfo> =
                            GsonUtil.getInstance().fromJson(body?.string(), object : TypeToken<HttpResult<MoneyInfo>>() {}.type)

                    runOnUiThread {
                        if (data.isStatus()) {
                            // Only "0" hides and "1" shows; any other value leaves both layouts as
                            // the layout file set them.
                            if(data.result.switch_case=="0"){
                                layout_tab.visibility = View.GONE
                                layout_list.visibility = View.GONE
                            }else if(data.result.switch_case=="1"){
                                layout_tab.visibility = View.VISIBLE
                                layout_list.visibility = View.VISIBLE
                            }
                        } else {
                            ToastUtil.showLong(this@CaseActivity, data.message)
                        }
                    }

                }

            }
        })
    }

    private fun initRecyclerView() {
        // Pictures are laid out two per row.
        tRecyclerView.layoutManager =
                GridLayoutManager(this, 2)

        tRecyclerView.isNestedScrollingEnabled = false

        tAdapter = CasePicsAdapter(tList)
        tRecyclerView.adapter = tAdapter
        tAdapter.setOnItemClickListener{ adapter, view, position ->
            startActivity(Intent(this@CaseActivity,PicInfoActivity::class.java).putExtra("data",tList[position].img_url))
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.isNestedScrollingEnabled = false
        adapter = CaseAdapter(list)
        recyclerView.adapter = adapter
        // Every child click first builds the local path the file would have after download, so
        // open and share can find it. Example: file_url ending "Plan.PDF" and name "Case" give
        // suffix ".PDF", lowered to ".pdf", and path "<system file path>/Case.pdf". A file_url
        // with no dot gives an empty suffix.
        adapter.setOnItemChildClickListener{ adapter, view, position ->
            val suffix: String = if (list[position].file_url.lastIndexOf(".") < 0) "" else list[position].file_url.substring(list[position].file_url.lastIndexOf("."), list[position].file_url.length)
            val lowerCaseExtension = suffix.toLowerCase()
            val filePathName = MainApp.getSystemFilePath(this@CaseActivity) + "/" + list[position].name+lowerCaseExtension
            // Open and share act only when the name resolves inside the system file folder and the
            // file is already on disk; otherwise the tap does nothing.
            val inFolder = isInsideFolder(MainApp.getSystemFilePath(this@CaseActivity), list[position].name+lowerCaseExtension) && File(filePathName).exists()
            when (view.id) {
                R.id.tv_download -> {
                    val preferencesUtil = MainApp.getPreferencesUtil()
                    val user = preferencesUtil.getUser()
                    // Downloading needs a logged-in user; user_id 0 leads to LoginActivity.
                    if(user.user_id!=0){
                        downLoadFile(list[position].id,list[position].file_url,list[position].name)
                    }else{
                        startActivity(Intent(this@CaseActivity,LoginActivity::class.java))
                    }

                }
                R.id.tv_open -> if (inFolder) openFile(filePathName)
                R.id.tv_share -> if (inFolder) {
                    val intent = Intent(Intent.ACTION_SEND,
                            Uri.parse("mailto:"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
                    intent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(this@CaseActivity,
                                    "com.pelnoro.updateProvider", File(filePathName)))
                    intent.type = "*/*"
                    startActivity(intent)
                }
            }
        }
        // Both loads start only after the adapters above are assigned, because their callbacks
        // call setNewData on them.
        getPics()
        getData()
    }

    /**
     * Posts the file id to the server and continues to the actual download only when the response
     * status is true; the parsed result list itself is not used, only its status and message.
     */
    private fun downLoadFile(cat_id: String, url: String, name:String){
        val params = HashMap<String, String>()
        params.put("file_id", cat_id)
        HttpUtil.sendPostRequest("https://server.example/website/mobile/index.php/file/cdownload", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread { ToastUtil.showLong(this@CaseActivity, "网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpResultList<DownLoadInfo> =
                        GsonUtil.getInstance().fromJson(response.body().string(), object : TypeToken<HttpResultList<DownLoadInfo>>() {}.type)
                runOnUiThread {
                    if (data.isStatus()) {
                        downLoad(url,name)
                    } else {
                        ToastUtil.showLong(this@CaseActivity, data.message)
                    }
                }

            }
        })
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE and, if granted, starts the download under the item's name
     * plus the lowercased extension taken from the url.
     */
    @SuppressLint("CheckResult")
    fun downLoad(url:String,name: String) {
        val rxPermissions = RxPermissions(this)
        // requestEach emits one result per requested permission, so this subscriber runs once for
        // this single permission.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        // 用户已经同意该权限
                        initGetAppPack(url,name + if (url.lastIndexOf(".") < 0) "" else url.substring(url.lastIndexOf("."),url.length).toLowerCase())

                    } else {
                        ToastUtil.showLong(this@CaseActivity, "拒绝了下载权限")
                    }
                }
    }

    /**
     * 下载文件
     */
    private fun initGetAppPack(url: String, extension_name: String) {
        // The target name must resolve to a path inside the system file folder; a name that
        // escapes it, such as one containing "../", stops here with a failure toast and no request
        // is sent.
        if (!isInsideFolder(MainApp.getSystemFilePath(this), extension_name)) {
            ToastUtil.showLong(this@CaseActivity, "下载失败")
            return
        }
        val builder: AlertDialog.Builder
        // On Lollipop and later the dialog uses the AppCompat light alert theme; older versions
        // fall back to the default builder theme.
        builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
        } else {
            AlertDialog.Builder(this)
        }
        builder.setTitle("文件下载中")
        val httpUrl = url
        //创建布局
        val contentView = LayoutInflater.from(this).inflate(R.layout.upgrade_dialog, null)
        //创建下载进度条
        val progressBar = contentView.findViewById<View>(R.id.upgrade_progress) as ProgressBar
        val speed = contentView.findViewById<View>(R.id.upgrade_speed) as TextView
        builder.setView(contentView)
        val dialog: Dialog = builder.create()
        dialog.show()
        val headers = HttpHeaders()
        OkGo.get(httpUrl)
                .headers(headers)
                .execute(object : FileCallback(MainApp.getSystemFilePath(this), extension_name) {
                    override fun onBefore(request: BaseRequest<*>?) {
                    }

                    override fun onSuccess(file: File, call: Call, response: Response) {
                        dialog.dismiss()
                        // Reloading the list after a successful download rebuilds the rows from
                        // the server data.
                        getData()
                        ToastUtil.showLong(this@CaseActivity, "下载完成")
                    }

                    override fun downloadProgress(currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long) {
                        //这里回调下载进度
                        val df = DecimalFormat("#0")
                        speed.setText(df.format(progress * 100.0) + "%")
                        progressBar.max = 100
                        progressBar.progress = (progress * 100).toInt()
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        // The dialog is closed on failure too, so it never stays open after an
                        // error.
                        super.onError(call, response, e)
                        dialog.dismiss()
                        ToastUtil.showLong(this@CaseActivity, "下载失败,请检查网络！")
                    }
                })
    }

    private fun openFile(filePath: String) {
        // AndroidFileUtil.openFile builds the Intent for the path, and the activity is started
        // with it directly.
        startActivity(AndroidFileUtil.openFile(this,filePath))
    }

    /**
     * Resolves both paths canonically, following "." and ".." segments, and checks that the target
     * lies under the folder plus a separator. Example: folder "/data/files" with "a.pdf" gives
     * "/data/files/a.pdf", which is inside; "../a.pdf" gives "/data/a.pdf", which is not. Any
     * IOException during resolution counts as outside.
     */
    private fun isInsideFolder(folder: String, fileName: String): Boolean {
        return try {
            val base = File(folder).canonicalFile
            val target = File(base, fileName).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Loads the case file list; on success the field is replaced by the server result and handed
     * to the adapter, and on failure the server message is shown.
     */
    fun getData(){
        var params = HashMap<String, String>()
        HttpUtil.sendPostRequest("https://server.example/website/mobile/index.php/file/case", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread { ToastUtil.showLong(this@CaseActivity, "网络错误") }
            }
            override fun onResponse(call: Call, response: Response) {
                var data: HttpResultList<DownLoadInfo> =
                        GsonUtil.getInstance().fromJson(response.body().string(), object : TypeToken<HttpResultList<DownLoadInfo>>() {}.type)

                runOnUiThread {
                    if (data.isStatus()) {
                        // The cast assumes Gson produced an ArrayList for result.
                        list = data.result as ArrayList<DownLoadInfo>
                        adapter.setNewData(list)
                    } else {
                        ToastUtil.showLong(this@CaseActivity, data.message)
                    }
                }

            }
        })
    }

    /**
     * Loads the picture grid with request type 2; a false status is ignored silently, leaving the
     * grid as it was.
     */
    private fun getPics() {
        var params = HashMap<String, Any>()
        params.put("type", 2)
        HttpUtil.sendPostRequest("https://server.example/website/mobile/index.php/index/roll", params, object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread { ToastUtil.showLong(this@CaseActivity, "网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpResultList<BannerInfo> =
                        GsonUtil.getInstance().fromJson(response.body().string(), object : TypeToken<HttpResultList<BannerInfo>>() {}.type)
                runOnUiThread {
                    if (data.isStatus()) {
                        tList = data.result as ArrayList<BannerInfo>
                        tAdapter.setNewData(tList)
                    }
                }

            }
        })
    }
}
