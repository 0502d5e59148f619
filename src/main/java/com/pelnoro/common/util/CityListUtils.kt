/*
 * Reads the bundled asset named city with the Context held by Protocol, parses it as JSON and
 * flattens its citylist array into three parallel lists: province names, city names per province,
 * and area names per city. Callers invoke initData before reading provinces, city or area. The
 * getters hand out the same lists that parsing fills, so position i in all three lists refers to
 * one province, and position j inside city[i] and area[i] refers to one city.
 */
package com.pelnoro.common.util

import android.content.Context
import cn.jiguang.dy.Protocol
import org.json.JSONException
import org.json.JSONObject

class CityListUtils {
    private lateinit var mJsonObj: JSONObject //原JSON对象
    private val mListProvince: MutableList<String> = ArrayList() //省级列表
    private val mListCity: MutableList<MutableList<String>> = ArrayList() //市级列表
    private val mListArea: MutableList<MutableList<MutableList<String>>> =
            ArrayList() //区级列表

    /**
     * Nothing clears the lists, so each further call appends another full copy of the data. On any
     * read or parse failure the lists stay as they were.
     */
    fun initData(): CityListUtils {
        // 初始化数据
        initJsonData()
        return this
    }

    val provinces: List<String>
        get() = mListProvince

    val city: List<MutableList<String>>
        get() = mListCity

    val area: List<MutableList<MutableList<String>>>
        get() = mListArea

    /**
     * 解析整个Json对象，完成 省级，市级，区级的数据初始化
     */
    private fun initJsonData() {//解析数据
        /**
         * 注意：assets 目录下的Json文件仅供参考，实际使用可自行替换文件
         * 智能解析数据，都是通过层次解析的 省，城市，区，从上到下
         */
        //获取assets目录下的json文件数据
        val mContext: Context = Protocol.mContext
        val assets = mContext.assets
        try {
            val `is` = assets.open("city")
            val length = `is`.available()
            val buffer = ByteArray(length)
            `is`.read(buffer)
            val result = String(buffer)
            mJsonObj = JSONObject(result) //将String转为json
            `is`.close()
            initJsonDatas() //初始化数据
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each province is added to all three lists only after all its cities have been read, so a
     * JSONException part way through drops that province and keeps the lists the same length.
     * Example: [{name:A, city:[{name:a1, area:[x,y]}]}] gives provinces [A], city [[a1]] and area
     * [[[x,y]]].
     */
    private fun initJsonDatas() {
        try {
            val jsonArray = mJsonObj.getJSONArray("citylist")
            for (i in 0 until jsonArray.length()) {
                val jsonP = jsonArray.getJSONObject(i) // 省市每个对象
                val province = jsonP.getString("name") // 省级名称
                val mListCbChild: MutableList<String> = ArrayList() // 当前省对应的市级列表
                val mListArCbChild: MutableList<MutableList<String>> =
                        ArrayList() // 下面市对应的区级集合
                val jsonCArray = jsonP.getJSONArray("city") // 省级对应的每个市数组
                for (j in 0 until jsonCArray.length()) {
                    val jsonC = jsonCArray.getJSONObject(j)
                    val city = jsonC.getString("name") // 每个市级名称
                    mListCbChild.add(city)
                    val mListCbCh: MutableList<String> =
                            ArrayList() // 当前市对应的区级列表
                    val jsonArray2 = jsonC.getJSONArray("area") // 市级对应的区级列表
                    for (k in 0 until jsonArray2.length()) {
                        val mCh = jsonArray2.getString(k)
                        mListCbCh.add(mCh)
                    }
                    mListArCbChild.add(mListCbCh)
                }
                mListProvince.add(province)
                mListCity.add(mListCbChild)
                mListArea.add(mListArCbChild)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
