/*
 * A searchable, alphabetised country-code list panel built from the device's available locales.
 * initView loads every locale that JCountryUtils maps to a non-empty code into mCountryCodeLs. The
 * sorted result is copied into mList, which is the list the ListView adapter was given, and the
 * list scrolls to the current code. Each search filters the full set again and refills mList in
 * place. onSored sorts by first letter, marks the first country of each letter group, and sets the
 * floating letter header. A tap on a row passes that country to callback and, if isAutoDis is set,
 * removes the panel.
 */
package com.drarerix.numb.mythic.utils.country_code

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils.PinyinConverter
import com.drarerix.numb.mythic.wouns.cus_views.EditTextWithDelete
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.utils.JssSpannableString
import com.drarerix.numb.mythic.wouns.utils.listview_adapter.CommonListviewAdapter
import com.drarerix.numb.mythic.wouns.utils.listview_adapter.ListviewViewHolder
import java.util.Locale

class CountryCodePanelViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener {

    companion object {
        private const val TAG = "CountryCodePanelViewHol"
    }

    private var mAnchor: View? = null
    private var mSearchTv: EditTextWithDelete? = null
    private var mLetterText: TextView? = null
    private var mCountryList: ListView? = null

    /**
     * Full set of parsed countries; searches always filter from here, never from the filtered
     * mList.
     */
    private val mCountryCodeLs: MutableSet<CountryCodingV2> = mutableSetOf()
    /**
     * Handed to the adapter in initView and changed afterwards only through clear and addAll
     * followed by notifyDataSetChanged.
     */
    private var mList = mutableListOf<CountryCodingV2>()

    private var mAdapter: CommonListviewAdapter<CountryCodingV2>? = null

    /**
     * When true, a row click removes this panel from its parent after invoking callback.
     */
    var isAutoDis = true

    var mCurrentCountryCode: CountryCodingV2? = null

    var callback: ((CountryCodingV2) -> Unit)? = null
    override fun getLayoutId(): Int {
        return R.layout.mythic_dialog_country_picker
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun initView() {
        mAnchor = mContentView?.findViewById(R.id.mAnchor)
        mLetterText = mContentView?.findViewById(R.id.mLetterText)
        mLetterText?.visibility = View.GONE
        mSearchTv = mContentView?.findViewById(R.id.mSearchTv)
        mCountryList = mContentView?.findViewById(R.id.rv_country)

        val adapter = object : CommonListviewAdapter<CountryCodingV2>(
            mContext,
            R.layout.mythic_item_country,
            mList
        ) {
            override fun convert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {
                onConvert(viewHolder, item, position)
            }
        }
        mAdapter = adapter
        mCountryList?.adapter = adapter

        // Searching runs on every text change and again when the keyboard's search action is
        // pressed; the action also hides the soft keyboard and returns true to consume the event.
        mSearchTv?.imeOptions = EditorInfo.IME_ACTION_SEARCH or EditorInfo.IME_FLAG_NO_FULLSCREEN

        mSearchTv?.setOnAfterTextChanged {
            //进行查询
            onSearch()
        }

        mSearchTv?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchTv?.let {
                    KeyboardUtils.hideSoftInput(it)
                }
                onSearch()
                return@setOnEditorActionListener true
            }
            false
        }
        // The index counts the rows before the first one whose code matches mCurrentCountryCode.
        // For example, a match on the third row gives 2; with no match the loop finishes and the
        // index equals the list size.
        try {
            //加载国家码列表
            onParseList()

            //定位选中
            var mCurrentIndex = 0
            for (it in mList) {
                if (it.code == mCurrentCountryCode?.code) {
                    break
                }
                mCurrentIndex += 1
            }

            mCountryList?.setSelection(mCurrentIndex)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        mCountryList?.onItemClickListener = this
        mCountryList?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            // Keeps the floating letter header in step with the group letter of the first visible
            // row.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (visibleItemCount > 0) {
                    val country = mAdapter?.getItem(firstVisibleItem)
                    mLetterText?.text = country?.onFirstLetter
                }
            }
        })
    }

    /**
     * Binds one row. Each related keyword's first occurrence in the name is coloured
     * mythic_cs_line, and the current country's name and code also use that colour instead of
     * white. The inline letter heading shows only on group-first rows (mLast set) other than
     * position 0, because the floating header already shows the top row's letter.
     */
    private fun onConvert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {
        val countryName = if (item?.getCountryName().isNullOrEmpty()) "" else item?.getCountryName() ?: ""
        val string = JssSpannableString(mContext, countryName).apply {
            item?.getRelatedKeyWord()?.forEach {
                this.first(it)
                    .textColor(R.color.mythic_cs_line)
            }
        }

        viewHolder?.setText(R.id.tv_name, string)
            ?.setText(R.id.tv_code, item?.onCode)
            ?.setText(R.id.iv_flag_tv, item?.flagUnicode)
            ?.setText(R.id.mLeText, item?.onFirstLetter)
            ?.setTextColor(
                R.id.tv_code,
                ContextCompat.getColor(
                    mContext,
                    if (item?.code == mCurrentCountryCode?.code) R.color.mythic_cs_line else R.color.mythic_white
                )
            )?.setTextColor(
                R.id.tv_name,
                ContextCompat.getColor(
                    mContext,
                    if (item?.code == mCurrentCountryCode?.code) R.color.mythic_cs_line else R.color.mythic_white
                )
            )
            ?.setVisible(R.id.mLeText, item?.mLast != null && position > 0)
    }

    private fun onParseList() {
        //解析本地的国家码列表
        mCountryCodeLs.clear()
        // Each available locale is kept only if JCountryUtils returns a non-empty code for it.
        // Names are taken both in the app locale and in US English, and firstLetter is the first
        // character of the pinyin conversion of the trimmed country name.
        Locale.getAvailableLocales().forEach { locale ->
            val code = (JCountryUtils.getCountryCodeByLanguage(locale)) ?: ""
            val displayCountry = locale.getDisplayCountry(Numb.locale())
            val enCountry = locale.getDisplayCountry(Locale.US)
            if (code != "") {
                mCountryCodeLs.add(CountryCodingV2(code, locale.country, enCountry, displayCountry).apply {
                    //匹配首字母
                    val firstChar = PinyinConverter.onConverter(getCountryName().trim()).toCharArray()
                    firstLetter = firstChar[0].toString()
                })
            }
        }
        mList.addAll(onSored(mCountryCodeLs))
        Log.d(TAG, "onParseList: ${mList.size}")
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Every country in the full set gets the trimmed keyword stored before its compared check, and
     * the matches are then sorted into mList.
     */
    private fun onSearch() {
        val key = mSearchTv?.textString ?: ""
        //开始搜索
        val keyWord = key.trim()
        Log.d(TAG, "onSearch: $keyWord")
        mList.clear()
        val searchLs = mutableListOf<CountryCodingV2>()
        mCountryCodeLs.forEach {
            it.keyWord = keyWord
            if (it.compared(keyWord)) {
                searchLs.add(it)
            }
        }
        mList.addAll(onSored(searchLs))
        Log.d(TAG, "onSearch: ${mList.size}")
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Sorts a copy by firstLetter; sortBy is stable, so equal letters keep their input order. A
     * country whose onFirstLetter differs from the previous group-start's letter becomes a group
     * start, with mLast pointing to itself. For letters A, A, B, the first A and the B are marked.
     * The floating header is shown with the first row's letter only when that row is marked, and
     * is hidden for an empty result.
     */
    private fun onSored(mCountryCodeLs: Collection<CountryCodingV2>): Collection<CountryCodingV2> {
        val mLastList = mutableListOf<CountryCodingV2>().apply {
            addAll(mCountryCodeLs)
        }
        if (mLastList.size > 1) {
            mLastList.sortBy {
                it.firstLetter
            }
        }
        var lastCountry: CountryCodingV2? = null
        mLastList.forEach {
            if (it.onFirstLetter != (lastCountry?.onFirstLetter ?: "")) {
                lastCountry = it
                it.mLast = it
            }
        }
        val collection: Collection<CountryCodingV2> = mLastList
        if (collection.isNotEmpty()) {
            val country = mLastList[0]
            if (country.mLast != null) {
                mLetterText?.visibility = View.VISIBLE
                mLetterText?.text = country.onFirstLetter
            } else {
                //隐藏默认的姓氏字母
                mLetterText?.visibility = View.GONE
            }
        } else {
            //隐藏默认的姓氏字母
            mLetterText?.visibility = View.GONE
        }
        return collection
    }


    /**
     * Gives the anchor view the status bar height, which pushes the content below the status bar.
     */
    fun onStatusBar(mStatusBarHeight: Int) {
        mAnchor?.run {
            val layoutParams = layoutParams
            layoutParams?.height = mStatusBarHeight
            this.layoutParams = layoutParams
        }
    }

    fun onKeyboardHeightChange(height: Int) {

    }

    var anchorHeight = 0

    /**
     * The position indexes mList directly, so it refers to the currently filtered and sorted list.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val country = mList[position]
        callback?.invoke(country)
        if (isAutoDis) {
            this.removeFromParent()
        }
    }

}
