/*
 * Static helpers for mission screens: color part of a TextView's text, stitch bitmaps into a grid
 * and save it, pick a mission-type label icon, route a mission type to its detail activity, check
 * whether a package is installed, and start downloads. Most methods wrap their body in a try/catch
 * that logs through KJLoger, so a failure is logged and the call returns quietly, giving false or
 * null where a value is expected, instead of throwing. The download-manager path shares state by
 * appending to Constans.downIds and Constans.apkPackageNames. downFile with a callback is the only
 * instance method, so calling it needs a TMUtile object.
 */
package com.drariren.me.news.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.AnswerMissionDetailActivity;
import com.drariren.me.news.activity.AnswerRedActivity;
import com.drariren.me.news.activity.AwardsActivity;
import com.drariren.me.news.activity.BountyRedActivity;
import com.drariren.me.news.activity.MissionDetailsActivity;
import com.drariren.me.news.activity.MissionRegisterActivity;
import com.drariren.me.news.activity.ScanCodeMissionActivity;
import com.drariren.me.news.activity.SeckillGetList;
import com.drariren.me.news.activity.SeckillPackegeActivity;
import com.drariren.me.news.activity.WebMissionActivity;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.Constans;

import java.util.ArrayList;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 任务其他类型页面跳转工具类
 * 
 */
public class TMUtile {

	/**
	 * 给TextView部分文本着色 默认TextView已经设置好了文本内容以及单位
	 * 
	 * @param mtextView
	 *            TextView
	 * @param msg
	 *            要设置颜色的文本
	 * @param start
	 *            开始位置
	 * @param length
	 *            长度
	 */
	public static void setText(TextView mtextView, String msg, int start,
			int length) {
		// Delegates with a fixed default ARGB color, so every caller that passes no color gets the
		// same highlight.
		setText(mtextView, msg, start, length, 0xfffe6555);
	}

	/**
	 * 给TextView部分文本着色 默认TextView已经设置好了文本内容以及单位
	 * 
	 * @param mtextView
	 *            TextView
	 * @param msg
	 *            要设置颜色的文本
	 * @param start
	 *            开始位置
	 * @param length
	 *            长度
	 * @param color
	 *            颜色int值(如: 0xFFC800)
	 */
	public static void setText(TextView mtextView, String msg, int start,
			int length, int color) {
		try {
			// The SpannableString becomes the whole new text, replacing what the TextView showed,
			// and the span covers the half-open range [start, start + length). For msg "Reward 50
			// yuan", start 7 and length 2 color only "50".
			SpannableString msp = new SpannableString(msg);
			// EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge.
			// A range past the end of msg makes setSpan throw, which is logged below, and the
			// TextView then keeps its old text because setText is never reached.
			msp.setSpan(new ForegroundColorSpan(color), start, start + length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mtextView.setText(msp);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 图片合成,每格按第一张图的宽度取正方形
	 * 
	 * 
	 * @param bmp
	 *            bitmap数组
	 * @param rows
	 *            行数
	 * @param columns
	 *            列数
	 * @param savePath
	 *            保存路径
	 * @param shadowWidth
	 *            未使用
	 * @return
	 */
	public static Bitmap puzzleBitmap(ArrayList<Bitmap> bmp, int rows,
			int columns, String savePath, int shadowWidth) {
		// Every cell is a square the width of the first bitmap. For example, width 100 with rows
		// 2 and columns 3 gives a 300 x 200 result.
		Bitmap newBitmap = null;
		try {
			// Only the first bitmap's width sets the cell size, and each bitmap is drawn at its
			// own size from its cell's top-left corner. An empty list makes get(0) throw, which is
			// logged, and null is returned.
			int bmpWidth = bmp.get(0).getWidth();
			newBitmap = Bitmap.createBitmap(bmpWidth * columns, bmpWidth
					* rows, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					// Cells are filled row by row, so with 3 columns the cell at row 1, column 2
					// takes index 1 * 3 + 2 = 5.
					int index = i * columns + j;
					// If there is no bitmap at an index, the exception is swallowed here and that
					// cell stays transparent while the rest of the grid is still drawn.
					try {
						canvas.drawBitmap(bmp.get(index), j * bmpWidth, i
								* bmpWidth, paint);
					} catch (Exception e) {
					}
				}
			}
			// The grid is written to savePath before it is returned. If this call throws,
			// newBitmap is already assigned, so the drawn bitmap is still returned after logging.
			FileUtils.bitmapToFile(newBitmap, savePath);
			return newBitmap;
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		return newBitmap;
	}

	/**
	 * 设置任务列表标签图
	 * 
	 * @param type
	 * @param icon
	 */
	public static void setMissionTypeLable(int type, ImageView icon) {
		try {
			// Type 10 and any number not listed get the same icon as type 1.
			switch (type) {
			case 1:
				icon.setImageResource(R.drawable.mission_type_zhuanfa);
				break;
			case 2:
				icon.setImageResource(R.drawable.mission_type_dati);
				break;
			case 3:
				icon.setImageResource(R.drawable.mission_type_single_share);
				break;
			case 4:
				icon.setImageResource(R.drawable.mission_type_miaoshahongbao);
				break;
			case 5:
				icon.setImageResource(R.drawable.mission_type_jizan);
				break;
			case 6:
				icon.setImageResource(R.drawable.mission_type_yuedu);
				break;
			case 7:
				icon.setImageResource(R.drawable.mission_type_wenjuan);
				break;
			case 8:
				icon.setImageResource(R.drawable.mission_type_youjiang);
				break;
			case 9:
				icon.setImageResource(R.drawable.mission_type_shangjin);
				break;
			case 11:
				icon.setImageResource(R.drawable.mission_type_gongyi);
				break;
			case 12:
				icon.setImageResource(R.drawable.mission_type_saoma);
				break;
			case 13:
				icon.setImageResource(R.drawable.mission_type_register);
				break;
			default:
				icon.setImageResource(R.drawable.mission_type_zhuanfa);
				break;
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 转到不同类型任务的详情页面
	 * 
	 * @param mCxt
	 * @param type
	 * @param missionId
	 */
	public static void startMissionDetailUI(Context mCxt, int type,
			long missionId) {
		// Passing false means types 4 and 9 open their normal detail screens instead of the list
		// used under "my missions".
		startMissionDetailUI(mCxt, type, missionId, false);
	}

	/**
	 * 转到不同类型任务的详情页面
	 * 
	 * @param mCxt
	 * @param type
	 * @param missionId
	 * @param isMyMission
	 *            是否是"我的任务" 中的红包或者抬杠
	 */
	public static void startMissionDetailUI(Context mCxt, int type,
			long missionId, boolean isMyMission) {
		Intent intent_mission_detail = null;
		try {
			// Most branches pass the id under "missionId", but type 4 and the my-missions branch
			// of type 9 use "pid". Types 2 and 7 also add "ads_type" equal to their own type
			// number.
			switch (type) {
			case 2:// 答题(答题分享)
				intent_mission_detail = new Intent(mCxt, AnswerRedActivity.class);
				intent_mission_detail.putExtra("missionId", missionId);
				intent_mission_detail.putExtra("ads_type", 2);
				break;
			case 1:// 互动转发红包、公益红包
			case 11:
			case 3:
				intent_mission_detail = new Intent(mCxt,
						MissionDetailsActivity.class);
				intent_mission_detail.putExtra("missionId", missionId);

				break;
			case 4:// 秒杀
				// Types 4 and 9 both open SeckillGetList when isMyMission is set, passing the type
				// alongside pid so that screen receives which of the two it was opened for.
				if (isMyMission) {
					intent_mission_detail = new Intent(mCxt,
							SeckillGetList.class);
					intent_mission_detail.putExtra("pid", missionId);
					intent_mission_detail.putExtra("type", type);
				} else {
					intent_mission_detail = new Intent(mCxt,
							SeckillPackegeActivity.class);
					intent_mission_detail.putExtra("pid", missionId);
				}
				break;
			case 5:// 集赞(互动分享)
				break;
			case 6:// 阅读任务
				intent_mission_detail = new Intent(mCxt,
						AnswerMissionDetailActivity.class);
				intent_mission_detail.putExtra("missionId", missionId);
				break;
			case 7:// 问卷
				intent_mission_detail = new Intent(mCxt,
						WebMissionActivity.class);
				intent_mission_detail.putExtra("missionId", missionId);
				intent_mission_detail.putExtra("ads_type", 7);
				break;
			case 8:// 有奖媒体单
				intent_mission_detail = new Intent(mCxt, AwardsActivity.class);
				intent_mission_detail.putExtra("missionId", missionId);
				break;
			case 9:// 赏金(抬杠)
				if (isMyMission) {
					intent_mission_detail = new Intent(mCxt,
							SeckillGetList.class);
					intent_mission_detail.putExtra("pid", missionId);
					intent_mission_detail.putExtra("type", type);
				} else {
					intent_mission_detail = new Intent(mCxt,
							BountyRedActivity.class);
					intent_mission_detail.putExtra("missionId", missionId);
				}
				break;
			case 12:// 扫码
				intent_mission_detail = new Intent(mCxt,
						ScanCodeMissionActivity.class);
				intent_mission_detail.putExtra("missionId", missionId);
				break;
			case 13:// 注册
				intent_mission_detail = new Intent(mCxt,
						MissionRegisterActivity.class);
				intent_mission_detail.putExtra("missionId", missionId);
				break;
			default:
				break;
			}
			// From an Activity, the screen starts with request code 100, so the caller's
			// onActivityResult sees 100 when it returns. Any other Context uses a plain start that
			// returns no result.
			if (mCxt instanceof Activity) {
				((Activity) mCxt).startActivityForResult(
						intent_mission_detail, 100);
			} else {
				mCxt.startActivity(intent_mission_detail);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 判断第三方软件是否安装
	 * 
	 * @param packageName
	 *            包名
	 * @return
	 */
	public static boolean isAppInstalled(String packageName, Context ctx) {
		try {
			// A null or empty name returns false before the PackageManager is touched.
			if (TextUtils.isEmpty(packageName)) {
				return false;
			}
			PackageManager pm = ctx.getPackageManager();
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// the catch turns that into false after logging.
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (info == null) {
				return false;
			}
			return true;
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		return false;
	}

	/**
	 * 下载文件
	 * 
	 * @param downUrl
	 * @param saveName
	 * @param httpCallBack
	 */
	public void downFile(String downUrl, final String saveName,
			HttpCallBack httpCallBack) {
		try {
			// A fresh KJHttp is created on each call. The file is saved at the SD card path joined
			// with "/" and saveName, and results are reported through httpCallBack.
			KJHttp kjHttp = new KJHttp();
			// Prints the system download cache path to standard output. That path is not used as
			// the download target.
			System.out.println("=========="
					+ Environment.getDownloadCacheDirectory().getPath());
			kjHttp.download(FileUtils.getSDCardPath() + "/" + saveName,
					(downUrl), httpCallBack);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 用第三方应用下载 未完善
	 * 
	 * @param downurl
	 * @param context
	 */
	public static void downFile(final String downurl, Context context) {
	}

	/**
	 * 系统自带下载器下载apk文件
	 * 
	 */
	public static void downFileByDownManager(String apkPackageName,
			String downurl, BaseActivity context) {
		try {
			// Storage is checked before the network, so when both are unavailable only the storage
			// toast appears. Either failure shows a toast and enqueues nothing.
			if (!FileUtils.checkSDcard()) {
				context.showToast("外部存储不可用...");
			} else {
				if (!SystemTool.checkNet(context)) {
					context.showToast("当前网络不可用");
				}else{
					DownloadManager downloadManager = (DownloadManager) context
							.getSystemService(Context.DOWNLOAD_SERVICE);
					// downurl is parsed as given, and no destination is set on the request, so the
					// system picks where the file is stored.
					Uri uri = Uri.parse(downurl); 
					DownloadManager.Request request = new DownloadManager.Request(uri);

					// 设置允许使用的网络类型，移动网络或者Wifi
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
							| DownloadManager.Request.NETWORK_MOBILE);

					request.setVisibleInDownloadsUi(true);
					// enqueue returns the download id at once, before the transfer finishes. The
					// id and apkPackageName are appended one after the other, so this method keeps
					// the two shared lists at the same index for each download; if enqueue throws,
					// neither list is changed.
					Constans.downIds.add(downloadManager.enqueue(request));
					Constans.apkPackageNames.add(apkPackageName);
				}
				
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}

	}
}
