/*
 * Shows one or more images full screen, either as a looping gallery with page dots or as a single
 * enlarged picture, and lets the user pick the shown item to start creating. onCreate binds the
 * views, wires listeners, reads the launch extras into fields, then builds the gallery; each step
 * relies on the one before it. Page dots are kept in step by messages the gallery sends to
 * mHandler. The use button writes the chosen server ids into CommonVariable and jumps to the
 * matching next screen.
 */
package com.lanlebex.dollprint.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.ModDetailFocusAdapter;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.UGallery;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;
import com.selvedex.douou.activity.ModelEnginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ModShowBigPicture extends BaseActivity
{
	private Button mUseAndCreate;
	private ImageView mClose;
	
	public static final int USE_AND_CREATE = 0x1111;
	private ModDetailFocusAdapter adapter;
	/**
	 * Image paths shown by the gallery. It is set in initDate from "image_url_list", or from the
	 * single "image_url" when the list is missing or empty.
	 */
	private String picPathArray[];
	UGallery gallery;
	private ImageView mPoint[];
	private LinearLayout mBottomPointLayout;
	private View pic_bg;
	private ImageView siglePic;
	private TextView user_tip;
	private RelativeLayout background;
	boolean hideButton = false;
	boolean editViewEnter = false;
	int model_type = 0;
	int server_id = 0;
	/**
	 * When true, only siglePic is sized and filled, the gallery and its dots are not set up, and
	 * any touch on the screen closes it.
	 */
	boolean onlyOnePic;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_bigpic);
		// initView must run first because initDate and getAdapterData both use the views it looks
		// up.
		initView();
		initlistener();
		initDate();
		getAdapterData();
	}
	
	private void initDate()
	{
		if (null == getIntent() || null == getIntent().getExtras())
		{
			Utils.LOGE(TAG, "null == getIntent() || null == getIntent().getExtras()");
			return;
		}
		
		boolean onlyOneUgallery = false;
		Bundle bdl = getIntent().getExtras();
		String picpath = bdl.getString("image_url");
		hideButton = bdl.getBoolean("hideButton");
		editViewEnter = bdl.getBoolean("editViewEnter");
		model_type = bdl.getInt("model_type");
		server_id = bdl.getInt("server_id");
		onlyOnePic = bdl.getBoolean("onlyOnePic", false);
		boolean hideBg = bdl.getBoolean("hideBg", false);
		boolean hideArrow = bdl.getBoolean("hideArrow", false);
		picPathArray = bdl.getStringArray("image_url_list");
		
		// A lone "image_url" is wrapped into a one-element array so the rest of the code handles a
		// single path and a list the same way.
		if(!ToolUtil.isEmpty(picpath) && (picPathArray == null ||picPathArray.length <= 0))
		{
			picPathArray = new String[1];
			picPathArray[0] = picpath;
		}
		
		if(picPathArray != null && 1 == picPathArray.length)
		{
			onlyOneUgallery = true;
		}
		if(hideButton)
		{
			mUseAndCreate.setVisibility(View.GONE);
		}
		
		if(editViewEnter)
		{
			mUseAndCreate.setText("立即使用");
		}
		else
		{
			mUseAndCreate.setText(getResString(R.string.str_selected_use_value));
		}
		
		if (hideBg)
		{
			pic_bg.setBackgroundColor(Color.parseColor("#00ffffff"));
		}
		
		
		if (hideArrow)
		{
			mBottomPointLayout.setVisibility(View.INVISIBLE);
		}
		
		// With exactly one path, siglePic shows it at half the screen width and a third of the
		// screen height, and the gallery is hidden. Unless onlyOnePic is also set, getAdapterData
		// still builds the gallery adapter.
		if(onlyOneUgallery)
		{
			FinalBitmap.create(mActivity).display(siglePic, picPathArray[0], Common.getScreenWidth(mActivity) / 2, Common.getScreenHeight(mActivity) / 3);
			gallery.setVisibility(View.INVISIBLE);
		}
		
		if(onlyOnePic)
		{
			mClose.setVisibility(View.INVISIBLE);
		}
	}

	private void initlistener() {
		mClose.setOnClickListener(mListener);
		mUseAndCreate.setOnClickListener(mListener);
		gallery.setOnItemSelectedListener(gallery);
	}

	private void initView() {
		gallery = (UGallery) findViewById(R.id.showPic);
		gallery.destroy();
		siglePic = (ImageView) findViewById(R.id.singlePic);
		pic_bg = findViewById(R.id.pic_bg);
		mClose = (ImageView) findViewById(R.id.mClose);
		mUseAndCreate = (Button) findViewById(R.id.mUseAndCreate);
		background = (RelativeLayout) findViewById(R.id.background);
		user_tip = (TextView)findViewById(R.id.user_tip_id);
		mBottomPointLayout = (LinearLayout) findViewById(R.id.bottom_point);
	}

	private void getAdapterData() {
		// Screen width in pixels; the gallery or single image gets 70% of it.
		int _params = Common.getScreenWidth(this);
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if(picPathArray != null && picPathArray.length>0)
		{
			for (int i = 0; i < picPathArray.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("focusImage", picPathArray[i]);
				list.add(map);
			}
			
			Bitmap bitmap = null;
			ViewGroup.LayoutParams param = gallery.getLayoutParams();
			int result = (int) (_params * 0.7);
			// Only siglePic's width is set here; its height is kept from the layout.
			if(onlyOnePic)
			{
				param = siglePic.getLayoutParams();
				param.width = result;
				siglePic.setLayoutParams(param);
				
				FinalBitmap.create(this).display(siglePic, picPathArray[0]);
			}
			else
			{
				if(picPathArray[0] != null){
					bitmap = Utils.decodeFile(picPathArray[0]);
				}
				if(bitmap != null){
					param.width = result;
					// Keeps the first image's aspect ratio at the new width. For example, a screen
					// 1080 wide gives 756, and a 600x800 bitmap gives a height of 756/600*800 =
					// 1008. The decoded bitmap is only needed for its size, so it is released
					// right away.
					param.height = (int) (((result *1.0f)/bitmap.getWidth())*(bitmap.getHeight()));
					Utils.recyleBitmap(bitmap);
				}else{
					param.width = result;
					// When the first image cannot be decoded, a fixed ratio is used instead, e.g.
					// 756 * 1.075 = 812.
					param.height = (int) (result * 1.075f);
				}
				gallery.setLayoutParams(param);
				
				adapter = new ModDetailFocusAdapter(this);
				adapter.updateList(list);
				gallery.setAdapter(adapter);
				// Starts near the middle of the adapter at a multiple of the path count, so
				// scrolling works both ways and the start maps to dot 0. For example, a count of
				// 30 with 3 paths gives 30/3/2*3 = 15, and 15 % 3 = 0.
				gallery.setSelection((adapter.getCount() / picPathArray.length / 2) * picPathArray.length);
				gallery.setChangePointHandler(mHandler);
				
				addPointView(picPathArray.length);
				setShowPicPoint(0);
			}
		}
	}

	private void addPointView(int length)
	{
		// Dots and spacers share one 6dp parameter object with weight 1, so they share the row
		// equally.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.dip2px(this, 6), Utils.dip2px(this, 6),1);
		mPoint = new ImageView[length];
		mBottomPointLayout.removeAllViews();
		for (int i = 0; i < length; i++) {
			mPoint[i] = new ImageView(this);
			mPoint[i].setLayoutParams(param);
			mBottomPointLayout.addView(mPoint[i]);
			// A spacer goes only between dots, so 3 paths add 5 children.
			if (i != length - 1) {
				View spaceView = new View(this);
				spaceView.setLayoutParams(param);
				mBottomPointLayout.addView(spaceView);
			}
		}
	}
	
	private void setShowPicPoint(int position) {
		// The gallery position can run far past the path count, so the modulo maps it back to a
		// dot index.
		int p = position % picPathArray.length;
		for (int i = 0; i < mPoint.length; i++) {
			if (i == p) {
				mPoint[i].setBackgroundResource(R.drawable.pic_point_select);
			} else {
				mPoint[i].setBackgroundResource(R.drawable.pic_point_noselect);
			}
		}
	}
	
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mClose:
				ModShowBigPicture.this.finish();
				break;

			case R.id.mUseAndCreate:
				Utils.LOGD(TAG, "点击了使用并创建");
				// The controls are hidden and the tip is shown before the lookup and jump below.
				showPreView();
				Utils.LOGE(TAG, "当前时间" + DataUtils.getStringDateHours("" + System.currentTimeMillis()));
				switch (model_type)
				{
					// person model
					case 0:
						DbTabModel modelEntity = AppDBOperate.finaDbByModel_Server_ID(getApplicationContext(), server_id);
						// These globals carry the chosen ids to the next screen. The model case
						// sets both the model id and its hair id.
						CommonVariable.USER_CUSTOM_TYPE_MODEL_SERVER_ID = modelEntity.getModel_server_id();
						CommonVariable.USER_CUSTOM_TYPE_HAIR_SERVER_ID = modelEntity.getHair_server_id();
						
						if(editViewEnter)
						{
							Common.JumpActivity(ModShowBigPicture.this, ModelEnginActivity.class, true);
						}
						else
						{
							Common.JumpActivity(ModShowBigPicture.this, TakePictureAct.class, true);
						}
									
						break;

					// hair decoration
					case 1:
						DbTabDeco hairEntity = AppDBOperate.finaDbByDeco_Server_ID(getApplicationContext(), server_id);
						CommonVariable.USER_CUSTOM_TYPE_HAIR_SERVER_ID = hairEntity.getDeco_server_id();
						Common.JumpActivity(ModShowBigPicture.this, ModelEnginActivity.class,true);
						ModShowBigPicture.this.overridePendingTransition(R.anim.transition_in, R.anim.transition_out);
						break;
						
					// glasses decoration
					case 2:
						DbTabDeco glassEntity = AppDBOperate.finaDbByDeco_Server_ID(getApplicationContext(), server_id);
						CommonVariable.USER_CUSTOM_TYPE_GLASSES_SERVER_ID = glassEntity.getDeco_server_id();
						Common.JumpActivity(ModShowBigPicture.this, ModelEnginActivity.class,true);
						ModShowBigPicture.this.overridePendingTransition(R.anim.transition_in, R.anim.transition_out);
						break;
					default:
						break;
				}
				
				Utils.LOGE(TAG, "当前时间" + DataUtils.getStringDateHours("" + System.currentTimeMillis()));
				break;
			}
		}

		
	};

	TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			switch (msg.arg1) {
			// gallery selection changed
			case 4097:
				// The UGallery puts the new selected position in obj as a boxed Integer.
				int poisition = (Integer) msg.obj;
				setShowPicPoint(poisition);
				break;
			}
		}
	};

	public void showPreView()
	{
		// Swaps the screen into a waiting state: the image background, close button, use button
		// and dots are hidden, and the user tip is shown.
		background.setBackgroundColor(getResources().getColor(R.color.bg_color));
		pic_bg.setVisibility(View.GONE);
		mClose.setVisibility(View.GONE);
		mUseAndCreate.setVisibility(View.GONE);
		mBottomPointLayout.setVisibility(View.INVISIBLE);
		user_tip.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Common.dismissWheelDialog();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here. In single-picture mode, such a
		// touch closes the screen.
		if(onlyOnePic)
		{
			finish();
		}
		return super.onTouchEvent(event);
	}
	
}
