/*
 * Shows the user's downloaded pictures as a paged list from the server. The first page loads when
 * the view is created, pull-to-refresh reloads page one, and scrolling to the end asks for the
 * next page of ten. getDownPic keeps the current page in pageNum and, depending on its mode,
 * either replaces the adapter's data or appends to it. Rows picked for deletion live in the
 * adapter's static deleteList. deleteDown sends them as an id array, then clears the select-all
 * box and reloads from page one. onDestroy empties that static list so picks do not reach a later
 * instance.
 */
package com.torroro.shadow.view.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.DownPicAdapter;
import com.torroro.shadow.bean.HttpBeanDown;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

//图片下载
public class DownPicFragment extends Fragment {

    /**
     * Taken from the created view and used for requests, toasts and the adapter; it is null until
     * onViewCreated runs.
     */
    private Context context;
    private CheckBox checkBox;

    private DownPicAdapter downPicAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page last requested: fetch and refresh reset it to 1, and load more raises it by one.
     */
    private int pageNum;
    /**
     * Public and static, so every instance shares it; the scroll listener takes downListSize - 1
     * as the position of the last row.
     */
    public static int downListSize;
    private SwipeRefreshLayout swipeRefresh;

    public DownPicFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_down_pic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = view.getContext();

        swipeRefresh = view.findViewById(R.id.downPic_swipeRefresh);
        RecyclerView recyclerView = view.findViewById(R.id.downPic_recyclerView);
        // Kept as a field so deleteDown can uncheck it after a successful delete.
        checkBox = view.findViewById(R.id.downPic_cb_selectAll);
        //声明ClipboardManager
        ClipboardManager clipboardManager = (ClipboardManager)context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        // The adapter receives the clipboard manager along with the context.
        downPicAdapter = new DownPicAdapter(context, clipboardManager);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(downPicAdapter);

        // Mode 0 loads page one on first display and leaves the refresh spinner alone.
        getDownPic(0);

        //下拉
        swipeRefresh.setOnRefreshListener(() -> getDownPic(1));

        //上加载
        recyclerView.addOnScrollListener(onScrollListener);

        view.findViewById(R.id.downPic_bt_delete).setOnClickListener(v -> deleteDown());

        //全选与取消
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                downPicAdapter.selectAll(isChecked));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // deleteList belongs to the adapter class, not to this fragment, so it would otherwise
        // keep old ids after this fragment is gone.
        DownPicAdapter.deleteList.clear();
    }

    //上加载
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Checks only when scrolling stops, not on every scroll step. For example, with
            // downListSize 10 the next page is asked for once row 9 is the last visible row.
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                if (linearLayoutManager.findLastVisibleItemPosition() == downListSize-1){
                    getDownPic(2);
                }
            }
        }
    };

    //获取下载图片列表  0:获取,1:刷新,2:加载更多
    private void getDownPic(int isRefreshLoadMore) {
        // The TypeToken keeps the element type List<HttpBeanDown> at runtime, so Gson builds typed
        // items from the JSON array.
        Type listType = new TypeToken<List<HttpBeanDown>>() {}.getType();
        // Example: after two load-mores pageNum is 3, and a pull-to-refresh puts it back to 1. A
        // mode other than 0, 1 or 2 leaves it unchanged.
        if (isRefreshLoadMore == 0 || isRefreshLoadMore == 1) {
            pageNum = 1;
        } else if (isRefreshLoadMore == 2) {
            pageNum++;
        }

        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(pageNum));
        map.put("pageSize", "10");
        map.put("downloadType", "0"); //下载类型  0是图片  1是视频
        RequestBody requestBody = RetrofitHTTP.createRequestBody(map);
        RetrofitHTTP.createObservable(context,
                RetrofitHTTP.retrofitAPI.getDown(MyUtil.token, MyUtil.userID, requestBody))
                .subscribe(httpBean -> {
                    // RetrofitHTTP.replyHttpBean unwraps the reply into JSON text before Gson
                    // parses it.
                    String listJson = RetrofitHTTP.replyHttpBean(context, httpBean);
                    // A null result means there is no list to show; the refresh spinner then stops
                    // all the same.
                    if (listJson != null) {
                        MyLog.e("get Down Pic -> SUCCESS");
                        List<HttpBeanDown> list = new Gson().fromJson(listJson, listType);

                        // Modes 0 and 1 replace the whole list and mode 2 appends to it. Only mode
                        // 1 started the spinner, so only that case stops it.
                        switch (isRefreshLoadMore) {
                            case 0:
                                //普通获取列表
                                downPicAdapter.setData(list);
                                break;
                            case 1:
                                //刷新列表
                                swipeRefresh.setRefreshing(false);
                                downPicAdapter.setData(list);
                                break;
                            case 2:
                                //加载更多
                                downPicAdapter.loadMore(list);
                                // An empty page is asked for again next time, so no page is skipped.
                                if (list.isEmpty()) pageNum--;
                                break;
                        }
                    } else swipeRefresh.setRefreshing(false);
                }).isDisposed();
    }

    //删除图片
    private void deleteDown() {
        // Ids come from the adapter's static list; with nothing selected the request still goes
        // out with an empty ids array.
        List<Integer> deleteList = DownPicAdapter.deleteList; //获取列表
        int[] delete = new int[deleteList.size()];
        for (int i=0; i<deleteList.size(); i++) {
            delete[i] = deleteList.get(i);
        }

        // ids is an int array, so this body is serialised with Gson; selected ids 4 and 7 become
        // the JSON array [4,7] next to downloadType "0".
        Map<String, Object> map = new HashMap<>();
        map.put("ids", delete);
        map.put("downloadType", "0"); //下载类型  0是图片  1是视频
        String jsonStr = new Gson().toJson(map);

        RequestBody requestBody = RequestBody.Companion.create(jsonStr,
                MediaType.Companion.parse("application/json;charset=utf-8"));
        RetrofitHTTP.createObservable(context,
                RetrofitHTTP.retrofitAPI.deleteDown(MyUtil.token, MyUtil.userID, requestBody))
                .subscribe(httpBean -> {
                    // Code "0" means success. Any other code only shows the server message and
                    // leaves the list and the selection as they were.
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Delete Down Pic -> SUCCESS");
                        // If the box was checked, unchecking it fires its listener, which calls
                        // selectAll(false) on the adapter before the reload.
                        checkBox.setChecked(false);
                        getDownPic(0);
                    } else  {
                        MyToast.t(context, httpBean.getMessage());
                    }
                }).isDisposed();
    }

}
