/*
 * Shows a two-column staggered image grid fed by a paged JSON endpoint, with pull-to-refresh and
 * lazy loading handed to GenericRefreshAdapter. onCreate builds the grid and an adapter whose
 * LoadCallback fetches a page synchronously and whose onHandleHolder wraps each Waterfall item in
 * a DataHolder of view type 1; onCreateViewHolder builds the matching image holder. The first page
 * is fetched separately by load, which uses the asynchronous client, adds the holders itself and
 * advances mPage. Both paths read the field width, set once in onCreate, to size each image cell.
 */
package com.quavilio.test.waterfall;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quavilio.R;
import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.quavilio.ui.adapterview.RefreshRecycleView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterFallActivity extends Activity {
	/**
	 * Next page for load to request; starts at 1 and only advances after a full page of 20 items
	 * arrives.
	 */
	private int mPage = 1;// 页数
	RefreshRecycleView recyclerView;// 列表
	GenericRefreshAdapter adapter;
	/**
	 * Not final, but INSPIRATION_IMGLIST below is built from it once when the class initializes,
	 * so reassigning it later does not change that URL. The route is appended as the value of the
	 * s query parameter.
	 */
	public static String BASE_API_URL = "http://media-host.example/api.php?s=";
	public static final String INSPIRATION_IMGLIST = BASE_API_URL + "/inspiration/inspirationImgList";
	/**
	 * Half the screen width in pixels, used as the width of one of the two grid columns when image
	 * heights are computed; it stays 0 until onCreate sets it.
	 */
	int width = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waterfall);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth() / 2;
		SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		recyclerView = (RefreshRecycleView) findViewById(R.id.rv);
		final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(null);
		adapter = new GenericRefreshAdapter(this, new GenericRefreshAdapter.LoadCallback() {

			@Override
			public Object onLoad(int page, int type) throws Exception {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// The count of 20 matches the threshold passed to bindLazyLoading and the
				// full-page check in load.
				params.put("count", "20");
				params.put("page", String.valueOf(page));
				String data = HttpManager.getInstance().doGet(INSPIRATION_IMGLIST, params, null);
				JSONObject jsonObject = new JSONObject(data);
				// optString returns the data member as text, which Gson then parses as a JSON
				// array of Waterfall.
				String dataJson = jsonObject.optString("data");
				Gson gson = new Gson();
				ArrayList<Waterfall> waterfalls = gson.fromJson(dataJson, new TypeToken<ArrayList<Waterfall>>() {
				}.getType());
				return waterfalls;
			}
		}) {
			public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// Type 1 is the view type given to every item DataHolder below; any other type
				// falls through to the adapter's default holder.
				if (viewType == 1) {
					View view = LayoutInflater.from(getContext()).inflate(
							R.layout.waterfall_item, null);
					SimpleDraweeView iv_image = (SimpleDraweeView) view
							.findViewById(R.id.item_img);
					// The image view is stored as the holder's first param, which onBindView reads
					// back with getParams()[0].
					GenericViewHolder viewHolder = new GenericViewHolder(view, iv_image);
					// Inflating with a null parent drops the layout's own root params, so they are
					// set here: full column width, and a height taken from the content.
					view.setLayoutParams(new RecyclerView.LayoutParams(
							RecyclerView.LayoutParams.MATCH_PARENT,
							RecyclerView.LayoutParams.WRAP_CONTENT));
					return viewHolder;
				}

				return super.onCreateViewHolder(parent, viewType);

			};

			@Override
			protected void onFailure(int type) {
			}

			@Override
			protected Object[] onHandleHolder(int type, int page, Object data) {
				// data is what onLoad returned, so the cast matches that ArrayList of Waterfall.
				ArrayList<Waterfall> waterfalls = (ArrayList<Waterfall>) data;
				List<DataHolder> dataHolders = new ArrayList<DataHolder>();
				final int size = waterfalls.size();
				for (Waterfall waterfall : waterfalls) {
					// The same binding code appears again in load; any change to cell sizing has
					// to be made in both places.
					dataHolders.add(new DataHolder(waterfall, 1) {
						@Override
						public void onBindView(Context context, GenericViewHolder holder,
								int position, Object data) {
							System.out.println("onBindViewonBindViewonBindViewonBindViewonBindView");
							SimpleDraweeView iv_image = (SimpleDraweeView) holder.getParams()[0];
							Waterfall waterfall = (Waterfall) data;
							Waterfall.Picture pic = waterfall.picture;
							int height = 0;
							if (pic.getSize().getWidth() != 0) {
								// Scales the picture's height to the column width, multiplying
								// before dividing so integer division loses less. With width 540
								// and an 800x1200 picture this gives 540*1200/800 = 810. A zero
								// picture width leaves height at 0, which the clamps below then
								// raise.
								height = width
										* pic.getSize().getHeight()
										/ pic.getSize().getWidth();
							}
							// Clamps the cell to between half and twice the column width. With
							// width 540, a 400x1600 picture (2160) becomes 1080, and a height of 0
							// becomes 270.
							if (height > width * 2) {
								height = width * 2;
							}
							if (height < width / 2) {
								height = width / 2;
							}

							ViewGroup.LayoutParams params = iv_image.getLayoutParams();
							params.height = height;
							iv_image.setLayoutParams(params);
							iv_image.setImageURI(Uri.parse(waterfall.thumb.getUrl()));
						}

					});
				}
				// Returns the number of fetched items, placed first, together with the holders.
				return new Object[] { size, dataHolders };
			}
		};
		// 20 is the same page size as the count request parameter.
		adapter.bindLazyLoading(swipeRefresh, recyclerView, 20);
		recyclerView.setAdapter(adapter);
		try {
			// The first page comes from load rather than onLoad; exceptions thrown while starting
			// the request are only printed.
			load(mPage);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void load(int page) throws Exception {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("count", "20");
		params.put("page", String.valueOf(page));
		HttpManager.getInstance().doAsynGet(INSPIRATION_IMGLIST, params, new HttpCallback() {

			@Override
			public void onFailure(Exception exception) {

			}

			@Override
			public void onResponse(String text) {
				JSONObject jsonObject = null;
				try {
					// A response that cannot be parsed is printed and otherwise ignored, so no
					// holders are added and mPage stays the same.
					jsonObject = new JSONObject(text);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				String data = jsonObject.optString("data");
				Gson gson = new Gson();
				ArrayList<Waterfall> waterfalls = gson.fromJson(data,
						new TypeToken<ArrayList<Waterfall>>() {
						}.getType());
				List<DataHolder> dataHolders = new ArrayList<DataHolder>();
				final int size = waterfalls.size();
				for (Waterfall waterfall : waterfalls) {
					dataHolders.add(new DataHolder(waterfall, 1) {
						@Override
						public void onBindView(Context context, GenericViewHolder holder,
								int position, Object data) {
							System.out.println("onBindViewonBindViewonBindViewonBindViewonBindView");
							SimpleDraweeView iv_image = (SimpleDraweeView) holder.getParams()[0];
							Waterfall waterfall = (Waterfall) data;
							Waterfall.Picture pic = waterfall.picture;
							int height = 0;
							if (pic.getSize().getWidth() != 0) {
								height = width
										* pic.getSize().getHeight()
										/ pic.getSize().getWidth();
							}
							if (height > width * 2) {
								height = width * 2;
							}
							if (height < width / 2) {
								height = width / 2;
							}

							ViewGroup.LayoutParams params = iv_image.getLayoutParams();
							params.height = height;
							iv_image.setLayoutParams(params);
							iv_image.setImageURI(Uri.parse(waterfall.thumb.getUrl()));
						}

					});
				}
				adapter.addDataHolders(dataHolders);
				// A last page of exactly 20 items still counts as full. With 40 items in total,
				// pages 1 and 2 each return 20 and mPage reaches 3; only the empty response for
				// page 3 sets noMore.
				if (size == 20) {// 返回的数据等于20条，说明有下一页数据哦
					mPage += 1;
					adapter.setNoMore(false);
				} else {// 已经到最后一页，隐藏footerview吧
					adapter.setNoMore(true);
					adapter.removeFooterView();
				}
			}
		});
	}
}
