/*
 * Shows a paged conversation with one other party and lets the user send text, one picked image or
 * one picked video to it. Each list load posts the intent's type, the current page and the
 * accept_id extra to the server, and the parsed result replaces the adapter's data on the UI
 * thread. Media goes from the picker to onActivityResult, then to an upload (videos first pass a
 * size check and may be compressed), then to sendMesaage with the path the server returned. A
 * successful send reloads the list and scrolls to the newest item. A ChatEventBean posted on
 * EventBus also reloads the list, and it scrolls to the end only when the list is already at its
 * bottom.
 */
package com.pelnoro.common.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.adapter.ChatAdapter
import com.pelnoro.common.bean.ChatBean
import com.pelnoro.common.bean.ChatEventBean
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.RxKeyboardTool
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.home.activity.PicInfoActivity
import com.pelnoro.home.activity.VideoInfoActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.vincent.videocompressor.VideoCompress
import kotlinx.android.synthetic.main.activity_chat.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.IOException

class ChatActivity : BaseActivity() {
    /**
     * Created in initRecyclerView, which initView runs before the first getMesageList, so the
     * network callbacks and complete() find it set.
     */
    lateinit var adapter : ChatAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * These request codes go to PictureSelector.forResult and are reused as the type argument of
     * sendMesaage. One value therefore picks both the onActivityResult branch and the map field
     * (image or video) that carries the path.
     */
    private var PIC_SELECTE_CODE = 1
    private var VIDEO_SELECTE_CODE = 2
    /**
     * Page sent with every list request. It starts at 1 and only grows, by one on each
     * pull-to-refresh.
     */
    var page = 1
    /**
     * getMesageList swaps this reference for each response's result, and the item click listener
     * indexes into it, so it always holds the last loaded page.
     */
    var list :ArrayList<ChatBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Registered here and unregistered in onDestroy, so onMessageEvent only receives events
        // while the screen exists.
        EventBus.getDefault().register(this)
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which keeps the input row
        // visible above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        initView()
    }

    private fun initView() {
        tv_center_title.text = intent.getStringExtra("name")
        iv_back.setImageResource(R.drawable.ic_back_white)
        iv_back.setOnClickListener { finish() }

        // Any non-empty text shows the send button and hides both media buttons, and clearing the
        // text swaps them back. Media can therefore only be picked while the field is empty.
        et_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0){
                    tv_send.visibility = View.VISIBLE
                    iv_add_image.visibility = View.GONE
                    iv_add_video.visibility = View.GONE
                }else{
                    tv_send.visibility = View.GONE
                    iv_add_image.visibility = View.VISIBLE
                    iv_add_video.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        RxKeyboardTool.showSoftInput(this,et_text)
        initRecyclerView()
        // The first load scrolls to the newest message.
        getMesageList(true)
        initClick()
    }


    /**
     * Delivered on the main thread. canScrollVertically(1) is true when content lies below the
     * viewport, meaning the user has scrolled up, so the list reloads without jumping. When the
     * list is already at the bottom, it reloads and moves to the newest item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatEventBean) {
        if (recyclerView.canScrollVertically(1)){
            getMesageList(false)
        }else{
            getMesageList(true)
        }
    }


    private fun initClick() {
        tv_send.setOnClickListener {
            // sendMesaage reads et_text while building its map, before this line clears it, so the
            // typed text is still sent. Type 0 matches neither request code, so image and video go
            // out as empty strings.
            sendMesaage("",0)
            et_text.setText("")
        }

        iv_add_image.setOnClickListener {
            openCamre(PIC_SELECTE_CODE, PictureMimeType.ofImage())
        }
        iv_add_video.setOnClickListener {
            openCamre(VIDEO_SELECTE_CODE, PictureMimeType.ofVideo())
        }
    }

    private fun initRecyclerView() {
        // The page is incremented before fetching, so the first pull asks for page 2. The response
        // then replaces the shown items.
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            page += 1
            getMesageList(false)
        })

        adapter = ChatAdapter(list)
        linearLayoutManager = LinearLayoutManager(this)
        // Stacking from the end lays short conversations against the bottom, next to the input
        // row.
        linearLayoutManager.setStackFromEnd(true)
        linearLayoutManager.scrollToPositionWithOffset(adapter.itemCount-1, Integer.MIN_VALUE)
        //跳到第adapter.getItemCount()-1条



        recyclerView.setLayoutManager(linearLayoutManager)
        recyclerView.setAdapter(adapter)


        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Any of the four picture views in a row (own or other's, height or width variant)
                // opens a viewer. A non-empty image wins; otherwise a non-empty video opens the
                // video screen, and rows with neither do nothing.
                if (view.id == R.id.iv_mine_message_height || view.id == R.id.iv_mine_message_width  || view.id == R.id.iv_other_message_height || view.id == R.id.iv_other_message_width ){
                    var image = list[i].image
                    if (image.length > 0){
                        startActivity(Intent(this@ChatActivity, PicInfoActivity::class.java).putExtra("data",list[i].image))
                    }else{
                        var video = list[i].video
                        if (video.length > 0){
                            startActivity(Intent(this@ChatActivity, VideoInfoActivity::class.java).putExtra("title","视频").putExtra("data",list[i].video))
                        }
                    }
                }

            }
        })

    }


    fun getMesageList(isMoveToEnd:Boolean){
        val map = HashMap<String,Any>()
        map["type"] =  intent.getStringExtra("type")
        map["page"] =  page
        map["send_id"] = intent.getStringExtra("accept_id")
        // OkHttp invokes these callbacks off the main thread. Parsing happens there, and every
        // view change is wrapped in runOnUiThread.
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/message/my_message_detail",map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    complete()
                    ToastUtil.showLong(this@ChatActivity,"网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpResultList<ChatBean> = GsonUtil.getInstance().fromJson(response.body().string(),object : TypeToken<HttpResultList<ChatBean>>(){}.type)
                runOnUiThread {
                    if (data.isStatus){
                        // After this, list and the adapter's data are the same object.
                        list = data.result as ArrayList<ChatBean>
                        adapter.setNewData(list)
                        // The scroll needs both the caller's request and at least one item. With
                        // zero items the target index would be -1.
                        if (isMoveToEnd && list.size > 0){
                            recyclerView.scrollToPosition(adapter.itemCount-1)
                        }

                        // The empty placeholder is attached only when the page returned no items.
                        if (list.size < 1){
                            val v = layoutInflater.inflate(R.layout.common_empty, null)
                            var tv_empty = v.findViewById<TextView>(R.id.tv_empty)
                            tv_empty.text = "暂无留言信息"
                            adapter.emptyView = v
                        }
                        complete()
                    }else{
                        complete()
                        ToastUtil.showLong(this@ChatActivity,data.message)
                    }
                }
            }
        } )
    }

    /**
     * Called on success, on server error and on network failure, so the refresh spinner stops on
     * every outcome. loadMoreComplete runs only while the adapter reports it is loading.
     */
    fun complete(){
        refreshLayout.finishRefresh()
        if (adapter.isLoading){
            adapter.loadMoreComplete()
        }
    }


    /**
     * The path lands in image only when type is 1 (PIC_SELECTE_CODE) and in video only when type
     * is 2. For example, after an image upload the request carries image=path and video="". The
     * content field always holds the current text, which is empty for media sends because the
     * media buttons are hidden while text exists.
     */
    fun sendMesaage(path:String,type:Int){
        val map = HashMap<String,Any>()
        map["accept_id"] = intent.getStringExtra("accept_id")
        map["content"] = et_text.text.toString()
        map["image"] = if (type == PIC_SELECTE_CODE)path else ""
        map["video"] = if (type == VIDEO_SELECTE_CODE)path else ""
        map["type"] = intent.getStringExtra("type")
        HttpUtil.sendPostRequest("https://api.example/website/mobile/index.php/message/add",map, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { ToastUtil.showLong(this@ChatActivity,"网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpNotResult = GsonUtil.getInstance().fromJson(response.body()?.string(),object : TypeToken<HttpNotResult>(){}.type)
                runOnUiThread {
                    if (data.isStatus){
                        // On success the list reloads and jumps to the end, so the sent message
                        // becomes visible.
                        getMesageList(true)
                    }else{
                        ToastUtil.showLong(this@ChatActivity,data.message)
                    }
                }
            }
        } )
    }

    @SuppressLint("CheckResult")
    fun openCamre(code:Int,type:Int){
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        initSelectPic(code,type)
                    } else {
                        ToastUtil.showLong(this,"已拒绝权限")
                    }
                }
    }

    private fun initSelectPic(code:Int,type:Int) {
        // Single selection mode means onActivityResult only needs element 0. Images under 300 KB
        // skip compression.
        PictureSelector.create(this)
                .openGallery(type)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)//主题样式
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(false)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(false)// 是否裁剪 true or false
                .minimumCompressSize(300)// 小于300kb的图片不压缩
                .compress(true)// 是否压缩 true or false
                .videoQuality(1)// 视频录制质量 0 or 1 int
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// int glide 加载宽高
                .forResult(code)//结果回调onActivityResult code
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored. compressPath is used when the picker compressed
        // the file, otherwise the original path.
        if (resultCode == Activity.RESULT_OK && data != null){
            val result = PictureSelector.obtainMultipleResult(data)
            val selectMedia = result[0]
            val path = if (selectMedia.isCompressed) selectMedia.compressPath else selectMedia.path
            if (requestCode == PIC_SELECTE_CODE){
                uploadImg(path)
            }else if (requestCode == VIDEO_SELECTE_CODE){
                // The dialog opened here is closed by the compression failure handler or by
                // upLoadVideo's callbacks.
                ProgressDialogUtil.showProgressDialog(this, "正在发送视频...")
                videoCompress(path)
            }
        }
    }

    private fun uploadImg(file:String){
        val map = HashMap<String,Any>()
        // The server's result string for this upload becomes the image path passed to sendMesaage.
        map["type"] =  2
        HttpUtil.sendImgRequest("https://api.example/website/mobile/index.php/user/upload",map,file ,object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { Toast.makeText(this@ChatActivity,"网络错误",Toast.LENGTH_LONG).show() }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: HttpResult<String> = GsonUtil.getInstance().fromJson(response.body()?.string(), object : TypeToken<HttpResult<String>>(){}.type)
                runOnUiThread {
                    if (data.isStatus){
                        sendMesaage(data.result,PIC_SELECTE_CODE)
                    }else{
                        ToastUtil.showLong(this@ChatActivity,data.message)
                    }
                }
            }
        } )
    }



    /**
     * Compressed videos are written into the public Downloads directory. Its path is resolved when
     * the activity is constructed.
     */
    private val outputDir: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
    private fun videoCompress(path:String){
        // getFileSize returns megabytes as a string, parsed back here. A file of 20,971,520 bytes
        // gives 20.0 and is compressed first. A missing file gives "0" and is sent straight to
        // upLoadVideo.
        val size = getFileSize(path)
        // 小于15MB的视频直接上传，否则先压缩
        if (size.toDouble() < 15){
            upLoadVideo(path)
        }else{
            // The millisecond timestamp gives each compressed output its own file name.
            val destPath = outputDir + File.separator + "VID_"+ System.currentTimeMillis() + ".mp4"
            VideoCompress.compressVideoLow(path, destPath, object : VideoCompress.CompressListener {
                override fun onStart() {
                }

                override fun onSuccess() {
                    // upLoadVideo only enqueues the request, and its callbacks post their UI work
                    // through runOnUiThread.
                    upLoadVideo(destPath)
                }

                override fun onFail() {
                    runOnUiThread {
                        ProgressDialogUtil.dismiss()
                        ToastUtil.showLong(this@ChatActivity,"视频压缩失败")
                    }
                }

                override fun onProgress(percent: Float) {

                }

            })
        }

    }

    private fun getFileSize(path:String):String{
        var file:File = File(path)
        if (!file.exists()){
            return "0"
        }else{
            // Bytes are divided twice by 1024, giving megabytes. For example, 5,242,880 bytes
            // becomes "5.0".
            return (file.length().toFloat()/1024/1024).toString()
        }
    }


    private fun upLoadVideo(file: String){
        val map = HashMap<String,Any>()
        HttpUtil.sendVideoRequest("https://api.example/website/mobile/index.php/upload/video",map,file ,object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                runOnUiThread {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@ChatActivity,"网络错误") }
            }

            override fun onResponse(call: Call, response: Response) {
                // The first element of the result list is used as the uploaded video's path.
                val data: HttpResultList<String>? = GsonUtil.getInstance().fromJson(response.body().string(), object : TypeToken<HttpResultList<String>>(){}.type)
                runOnUiThread {
                    // The progress dialog is dismissed before the status check, so it closes on
                    // both success and server error.
                    ProgressDialogUtil.dismiss()
                    if (data!!.isStatus){
                        sendMesaage(data.result[0],VIDEO_SELECTE_CODE)
                    }else{
                        ToastUtil.showLong(this@ChatActivity,data.message)
                    }
                }
            }
        } )
    }


    override fun onDestroy() {
        // Unregistering happens before super.onDestroy, so no event reaches the activity during
        // teardown.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
