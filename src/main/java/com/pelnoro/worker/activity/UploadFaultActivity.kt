/*
 * Collects images and videos picked from the gallery, uploads them, and then posts a fault report
 * for the order passed in the launching intent. Pressing submit starts a chain of requests: images
 * are uploaded first and the returned list is kept as a JSON string, then videos are uploaded the
 * same way if any were picked, and finally uploadFault sends the order id, the typed text and both
 * strings. The two selection lists are shared by the grid adapters, the submit chain and the video
 * compression step. Each network callback switches back to the UI thread before it touches views
 * or the progress dialog. On success an OrderStateEvent is posted on EventBus and the screen
 * closes.
 */
package com.pelnoro.worker.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.GridLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.MainApp
import com.pelnoro.common.activity.BaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpNotResult
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.HttpUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil
import com.pelnoro.worker.adapter.GridImageAdapter
import com.pelnoro.worker.bean.OrderStateEvent
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.Permission
import com.luck.picture.lib.permissions.RxPermissions
import com.vincent.videocompressor.VideoCompress

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_upload_fault.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

class UploadFaultActivity : BaseActivity() {
    /**
     * Read from the "type" intent extra in initView, with a default of 1; it selects the endpoint
     * in uploadFault and the event code posted on success.
     */
    var type = 1 // 1 无法维修

    /**
     * onActivityResult appends to this list on every gallery round, and the same list is given to
     * pAdapter.
     */
    private var select_pic_list = ArrayList<LocalMedia>()
    private lateinit var pAdapter:GridImageAdapter
    internal var select_video_list = ArrayList<LocalMedia>()
    private lateinit var vAdapter:GridImageAdapter
    /**
     * These request codes are passed to forResult and matched in onActivityResult to decide which
     * list receives the picked items.
     */
    internal var PIC_SELECTE_CODE = 1
    internal var VIDEO_SELECTE_CODE = 2
    /**
     * Compressed videos are written to the public Downloads directory.
     */
    private val outputDir: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
    /**
     * Holds the image upload result serialized as JSON; it stays empty when no images were
     * uploaded, and videos_str works the same way for videos.
     */
    var paths_str = ""
    var videos_str = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_fault)
        initView()
    }

    private fun initView(){
        tv_center_title.text = intent.getStringExtra("title")
        tv_content.hint = intent.getStringExtra("content")
        iv_back.setImageResource(R.drawable.ic_back_white)
        type = intent.getIntExtra("type",1)

        initClick()
        initRecyclerView()
    }

    private fun initRecyclerView(){
        // For both grids, tapping the add cell asks for storage write permission first;
        // requestEach emits one Permission for each requested permission, which here is only one.
        pRecyclerView.layoutManager = GridLayoutManager(this, 4)
        pAdapter = GridImageAdapter(this,9,object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                RxPermissions(this@UploadFaultActivity)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { permission : Permission ->
                            when {
                                permission.granted -> {
                                    initSelectPic(PIC_SELECTE_CODE,PictureMimeType.ofImage())
                                }
                                else -> ToastUtil.showLong(this@UploadFaultActivity, "拒绝权限")
                            }
                        }
            }
        })
        pRecyclerView.adapter = pAdapter

        vRecyclerView.layoutManager = GridLayoutManager(this, 4)
        vAdapter = GridImageAdapter(this,9,object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                RxPermissions(this@UploadFaultActivity)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { permission : Permission ->
                            when {
                                permission.granted -> {
                                    initSelectPic(VIDEO_SELECTE_CODE,PictureMimeType.ofVideo())
                                }
                                else -> ToastUtil.showLong(this@UploadFaultActivity, "拒绝权限")
                            }
                        }
            }
        })
        vRecyclerView.adapter = vAdapter
    }

    private fun initClick(){
        iv_back.setOnClickListener { finish() }

        // The dialog shown here stays open through the whole chain and is dismissed on any failure
        // or in uploadFault's response. Images take precedence: when there are images, videos are
        // uploaded from upLoadPic's callback. When both lists are empty, nothing is sent.
        btn_submit.setOnClickListener {
            ProgressDialogUtil.showProgressDialog(this@UploadFaultActivity)
            when {
                select_pic_list.size>0 -> upLoadPic(select_pic_list)
                select_video_list.size>0 -> upLoadVideo(select_video_list)
                else -> {
                    ProgressDialogUtil.dismiss()
                    ToastUtil.showLong(this@UploadFaultActivity,"请上传图片或视频，以考核维修结果。")
                }
            }
        }
    }

    internal fun uploadFault(){
        // A type of 1 uses the norepair endpoint, and any other value uses recomplete.
        var url = "https://service.example/website/mobile/index.php/worker/norepair"
        if (type!=1){
            url = "https://service.example/website/mobile/index.php/worker/recomplete"
        }
        val params = HashMap<String,Any>()
        val order_id = intent.getStringExtra("order_id")
        params["order_id"]=order_id
        // The "type" form field is always 2, whatever the value of the type field.
        params["type"]=2
        params["problem"]= et_info.text.toString()
        params["image"]=paths_str
        params["video"]=videos_str
        HttpUtil.sendPostRequest(url ,params ,
                object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        runOnUiThread {
                            ProgressDialogUtil.dismiss()
                            ToastUtil.showLong(this@UploadFaultActivity, "网络错误")
                        }
                    }
                    override fun onResponse(call: Call, response: Response) {
                        val gson = GsonUtil.getInstance()
                        // The body is parsed on the OkHttp callback thread, and only the UI work
                        // is posted back with runOnUiThread.
                        val data = gson.fromJson<HttpNotResult>(response.body()?.string(),object : TypeToken<HttpNotResult>() {}.type)
                        runOnUiThread {
                            ProgressDialogUtil.dismiss()
                            // On success, type 1 posts event 2 and any other type posts event 3,
                            // then the screen finishes. On failure with state 0, the user is sent
                            // to login. The server message is shown as a toast in every case.
                            if (data.isStatus){
                                if (type==1) {
                                    EventBus.getDefault().post(OrderStateEvent(2))
                                }else{
                                    EventBus.getDefault().post(OrderStateEvent(3))
                                }
                                finish()
                            }else{
                                if (data.state==0){
                                    MainApp.toLogin(this@UploadFaultActivity)
                                }
                            }
                            ToastUtil.showLong(this@UploadFaultActivity,data.message)
                        }
                    }
                })
    }

    /**
     * The type parameter shadows the field and carries the PictureMimeType gallery mode, not the
     * fault type.
     */
    internal fun initSelectPic(code:Int,type:Int){
        PictureSelector.create(this)
                .openGallery(type)
                .theme(R.style.picture_default_style)
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(false)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .enableCrop(false)// 是否裁剪
                .minimumCompressSize(300)// 小于300kb的图片不压缩
                .compress(true)
                .videoQuality(1)
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .forResult(code)//结果回调onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data!=null){
            // 图片、视频、音频选择结果回调
            if (requestCode==PIC_SELECTE_CODE) {
                select_pic_list.addAll(PictureSelector.obtainMultipleResult(data))
                pAdapter.setList(select_pic_list)
                pAdapter.notifyDataSetChanged()
            }else if (requestCode==VIDEO_SELECTE_CODE){
                select_video_list.addAll(PictureSelector.obtainMultipleResult(data))
                vAdapter.setList(select_video_list)
                vAdapter.notifyDataSetChanged()
                // videoCompress dismisses this dialog on every path: right away for small or
                // missing files, otherwise in onSuccess or onFail.
                ProgressDialogUtil.showProgressDialog(this,"正在添加视频...")
                videoCompress()
            }
        }
    }

    // 最后添加的视频不小于15MB时压缩
    private fun videoCompress(){
        // Only the last item in the list is checked, so when one gallery round adds several
        // videos, only the final one can be compressed.
        val position = select_video_list.size-1
        val path = select_video_list[position].path
        val size = getFileSize(path)
        // getFileSize returns megabytes as text, which is parsed back to a number here. For
        // example, 20971520 bytes gives "20.0", so the video is compressed; 10485760 bytes gives
        // "10.0", so it is skipped. A missing file gives "0" and is also skipped.
        if (size.toDouble()<15){
            ProgressDialogUtil.dismiss()
            return
        }
        // The millisecond timestamp gives each compression call its own output file name.
        val destPath = outputDir + File.separator + "VID_" + System.currentTimeMillis() + ".mp4"

        VideoCompress.compressVideoLow(select_video_list[position].path, destPath,
                object : VideoCompress.CompressListener {
                    override fun onStart() { }

                    override fun onSuccess() {
                        ProgressDialogUtil.dismiss()
                        // Replacing the path makes the later video upload send the compressed file
                        // instead of the original. If compression fails, the original path is
                        // kept.
                        select_video_list[position].path = destPath
                    }

                    override fun onFail() {
                        ProgressDialogUtil.dismiss()
                    }

                    override fun onProgress(percent: Float) { }
                })
    }

    // 文件大小，单位MB
    private fun getFileSize(path:String):String{
        val file = File(path)
        if (!file.exists())
            return "0"
        // Dividing the byte count by 1024f twice gives a float in MB, so fractions are kept; for
        // example, 1572864 bytes gives "1.5".
        return (file.length()/1024f/1024f).toString()
    }

    private fun upLoadPic(pic_list: ArrayList<LocalMedia>){
        val url = "https://service.example/website/mobile/index.php/upload/image"
        val formData = HashMap<String,Any>()
        // No extra form fields are sent with the files, and the cast does not change the map.
        HttpUtil.sendImgRequest(
                url,
                formData as HashMap<String, Any>,
                pic_list,
                HttpUtil.MEDIA_TYPE_PNG,
                object : Callback{
                    override fun onFailure(call: Call?, e: IOException?) {
                        runOnUiThread {
                            ProgressDialogUtil.dismiss()
                            ToastUtil.showLong(this@UploadFaultActivity, "网络错误")
                        }
                    }
                    override fun onResponse(call: Call, response: Response) {
                        val gson = GsonUtil.getInstance()
                        val type = object : TypeToken<HttpResultList<String>>() {}.type
                        // The !! throws when the response has no body.
                        val data = gson.fromJson<HttpResultList<String>>(response.body()!!.string(), type)

                        runOnUiThread {
                            if (data.isStatus){
                                // The returned list is turned back into a JSON array string, which
                                // uploadFault sends as the "image" field.
                                paths_str = Gson().toJson(data.result).toString()
                                // The chain continues with videos if any were picked; otherwise
                                // the report is sent straight away.
                                if (select_video_list.size>0){
                                    upLoadVideo(select_video_list)
                                }else{
                                    uploadFault()
                                }
                            }else{
                                ProgressDialogUtil.dismiss()
                                ToastUtil.showLong(this@UploadFaultActivity, data.message)
                            }
                        }
                    }
                })
    }

    /**
     * This is reached from submit when there are no images, or from upLoadPic after its upload
     * succeeds.
     */
    internal fun upLoadVideo(video_list: ArrayList<LocalMedia>){
        HttpUtil.sendImgRequest(
                "https://service.example/website/mobile/index.php/upload/video",
                HashMap<String,Any>() as HashMap<String, Any>,
                video_list,
                HttpUtil.MEDIA_TYPE_VIDEO,
                object : Callback{
                    override fun onFailure(call: Call?, e: IOException?) {
                        runOnUiThread {
                            ProgressDialogUtil.dismiss()
                            ToastUtil.showLong(this@UploadFaultActivity, "网络错误")
                        }
                    }
                    override fun onResponse(call: Call, response: Response) {
                        val gson = GsonUtil.getInstance()
                        val type = object : TypeToken<HttpResultList<String>>() {}.type
                        val data = gson.fromJson<HttpResultList<String>>(response.body()!!.string(), type)

                        runOnUiThread {
                            if (data.isStatus){
                                // After storing the result, uploadFault is always called next, and
                                // its response dismisses the dialog.
                                videos_str = Gson().toJson(data.result).toString()
                                uploadFault()
                            }else{
                                ProgressDialogUtil.dismiss()
                                ToastUtil.showLong(this@UploadFaultActivity, data.message)
                            }
                        }
                    }
                })
    }
}
