/*
 * Shows a map of bus-route data as overlays: the user's stop, points of interest, a route line
 * with flags, and live bus positions with arrival estimates. onCreate reads a stop from
 * MeenShareMemory and posts it as message 1. onResume acts on a one-shot action code: it redraws
 * POIs, fetches a route on a background thread, or starts a timer that polls bus locations every
 * 10 seconds. Background work only posts Messages to the callback Handler, which rebuilds overlays
 * on the UI thread. Each overlay kind is replaced by removing the old instance from mapOverlays
 * before adding a new one.
 */
package th.in.meen.bustracking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TabMap extends MapActivity {

	/**
	 * Draws a route as red line segments joining consecutive points. Points are turned into pixels
	 * through the activity's projection field, so the overlay must only be drawn after onCreate
	 * has set it.
	 */
	class RouteOverlay extends Overlay {
		private boolean isRoute = false;
		ArrayList<GeoPoint> routeList;

		public RouteOverlay(ArrayList<GeoPoint> routeTable) {
			super();
			isRoute = true;
			this.routeList = routeTable;
		}

		@Override
		public void draw(Canvas canvas, MapView mapv,
				boolean shadow) {
			super.draw(canvas, mapv, shadow);

			if (this.isRoute) {
				Paint mPaint = new Paint();
				mPaint.setDither(true);
				mPaint.setColor(Color.RED);
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setStrokeJoin(Paint.Join.ROUND);
				mPaint.setStrokeCap(Paint.Cap.ROUND);
				mPaint.setStrokeWidth(10);

				// Points are projected inside draw rather than in the constructor, so each frame
				// uses the map's pixel mapping at that moment.
				ArrayList<Point> al2 = new ArrayList<Point>();
				for (int i = 0; i < this.routeList.size(); i++) {
					al2.add(new Point());
					projection.toPixels(this.routeList.get(i), al2.get(i));
				}

				// Stops one short of the end so that n points give n-1 segments. For example, 3
				// points draw 0→1 and 1→2, and a single point draws nothing.
				for (int i = 0; i < this.routeList.size() - 1; i++) {
					Path path = new Path();
					path.moveTo(al2.get(i).x, al2.get(i).y);
					path.lineTo(al2.get(i + 1).x, al2.get(i + 1).y);
					canvas.drawPath(path, mPaint);
				}
			}
		}

	}

	/**
	 * Runs on the Timer's own thread. It posts 901 to show the spinner, then makes a blocking API
	 * call for the current line and posts the JSON reply as 900. Any exception posts 902 instead,
	 * so the spinner is always hidden.
	 */
	class TrackBusTask extends TimerTask {
		// Timer schedule task
		@Override
		public void run() {
			try {
				callback.sendEmptyMessage(901); // Show progress bar
				Message msg = new Message();
				msg.what = 900; // Response
				msg.obj = Main.api.GetBusLocation(MeenShareMemory.line + "");
				callback.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
				callback.sendEmptyMessage(902); // Hide progress bar
			}
		}

	}

	/**
	 * The MapView's live overlay list; adding or removing entries changes what the map draws.
	 */
	private List<Overlay> mapOverlays;
	private RouteOverlay routeOverlay;
	private Projection projection;
	private MapController mc;
	private static final int DIALOG_REALLY_EXIT_ID = 0;
	private HelloItemizedOverlay ovCurrentLoc;
	private HelloItemizedOverlay ovPOI;
	private HelloItemizedOverlay ovBusTrack;
	private HelloItemizedOverlay ovRouteInfo;
	private MapView mapView;

	/**
	 * Only created by the route branch of onResume; message codes 100, 101 and 102 dismiss it.
	 */
	ProgressDialog sProgressDialog;

	/**
	 * At most one tracking timer runs; it is cancelled before being replaced and in onDestroy.
	 */
	private Timer tracking_timer;

	/**
	 * Message codes: 1 sets the current location, 100 draws a fetched route, 101 and 102 report
	 * route errors, 900 draws bus positions, and 901 and 902 show or hide the title spinner.
	 */
	private Handler callback = new Handler() {
		public void handleMessage(Message msg) {
			// The payload is an Object[] holding {LatLonPoint, stop name}, as built in onCreate.
			if (msg.what == 1) {
				Object[] tmp = (Object[]) msg.obj;
				LatLonPoint gp = (LatLonPoint) tmp[0];
				setCurrentLoc(gp, "คุณอยู่ที่นี่", (String) tmp[1]);

				MeenShareMemory.currentGP = gp;
				MeenShareMemory.currentGPName = (String) tmp[1];

			} else if (msg.what == 100) { // Route obtained! [Overlay]
				// The dialog is created in onResume for STATUS_UPDATE_ROUTE, and that dialog must
				// exist before codes 100-102 can arrive.
				sProgressDialog.dismiss(); // Close progress bar

				// The old route is removed first so that repeated route requests do not stack
				// lines on the map.
				if (routeOverlay != null) {
					mapOverlays.remove(routeOverlay);
				}

				// The route thread throws on an empty path_list, so get(0) and get(size-1) below
				// are always valid. With one point, both flags sit on the same spot.
				Object[] obj = (Object[]) msg.obj;
				ArrayList<GeoPoint> point_list = (ArrayList<GeoPoint>) obj[0];
				JSONObject jsn_result = (JSONObject) obj[1];

				routeOverlay = new RouteOverlay(point_list);
				mapOverlays.add(routeOverlay);

				if (ovRouteInfo != null) {
					mapOverlays.remove(ovRouteInfo);
				}

				Drawable drawable = getResources().getDrawable(
						R.drawable.flag_icon_start);
				ovRouteInfo = new HelloItemizedOverlay(drawable, TabMap.this);

				// Add start point
				OverlayItem start_item = new OverlayItem(
						point_list.get(0), "ต้นทาง",
						MeenShareMemory.route_start);
				ovRouteInfo.addOverlay(start_item);

				OverlayItem stop_item = new OverlayItem(point_list
						.get(point_list.size() - 1), "ปลายทาง",
						MeenShareMemory.route_end);
				Drawable crtMarker = getResources().getDrawable(
						R.drawable.flag_icon_stop);
				stop_item.setMarker(crtMarker);
				// Anchors the stop flag's bottom-left corner on the point. For example, a 32×32
				// icon gets bounds (0,-32,32,0).
				crtMarker.setBounds(0, -crtMarker.getIntrinsicHeight(),
						crtMarker.getIntrinsicWidth(), 0);
				ovRouteInfo.addOverlay(stop_item);

				// Add line change point
				try {
					// Only routes whose type is not 1 are read for line_change_loc; for type 1 the
					// key is never accessed.
					if (jsn_result.getInt("type") != 1) {
						JSONArray jsn_array = jsn_result
								.getJSONArray("line_change_loc");

						for (int i = 0; i < jsn_array.length(); i++) {
							JSONObject jsn_at_idx = jsn_array.getJSONObject(i);
							OverlayItem stop_change = new OverlayItem(
									new LatLonPoint(jsn_at_idx.getDouble("lat"),
											jsn_at_idx.getDouble("long")), "เปลี่ยนสายที่ "
											+ jsn_at_idx.getString("name"),
									"ป้ายที่ท่านต้องลงเพื่อเปลี่ยนไปยังสายถัดไป");

							Drawable stop_change_marker = getResources()
									.getDrawable(R.drawable.busstop);
							
							stop_change.setMarker(stop_change_marker);
							// Centres the bus-stop icon horizontally, with its bottom edge on the
							// point. For example, 24×24 gives (-12,-24,12,0).
							stop_change_marker.setBounds(
									-stop_change_marker.getIntrinsicWidth() / 2,
									-stop_change_marker.getIntrinsicHeight(),
									stop_change_marker.getIntrinsicWidth() / 2, 0);

							ovRouteInfo.addOverlay(stop_change);

						}
					}
				} catch (JSONException e) {
					// A parse error stops adding line-change markers, but the start and stop flags
					// already added are still shown at the next step.
					e.printStackTrace();
				}   

				mapOverlays.add(ovRouteInfo); // Add to the overlay
				mapView.postInvalidate();
			} else if (msg.what == 101 || msg.what == 102) { // Error / Failure
				// Both error codes dismiss the dialog and show the same message; 102 also carries
				// the server JSON in msg.obj, which is not read here.
				if (msg.what == 101) {
					sProgressDialog.dismiss(); // Close progress bar
					MeenUtil.showDialog(TabMap.this, "ผิดพลาด",
							"พบข้อผิดพลาดในการดึงข้อมูล", "ตกลง", "", null,
							null);
				} else {
					sProgressDialog.dismiss(); // Close progress bar
					MeenUtil.showDialog(TabMap.this, "ผิดพลาด",
							"พบข้อผิดพลาดในการดึงข้อมูล", "ตกลง", "", null,
							null);
				}

			} else if (msg.what == 900) { // Bus location response received
				// The indeterminate spinner belongs to the parent activity's window, not to this
				// map activity.
				getParent().setProgressBarIndeterminateVisibility(false);
				try {
					JSONObject result = (JSONObject) msg.obj;

					// A non-200 reply leaves the previous bus overlay on the map.
					if (result.getInt("code") == 200) { // Output OK
						if (ovBusTrack != null) {
							mapOverlays.remove(ovBusTrack);
						}

						Drawable drawable = getResources().getDrawable(
								R.drawable.bus_icon);
						ovBusTrack = new HelloItemizedOverlay(drawable,
								TabMap.this);

						// Fetch bus locations
						JSONArray jsn_array = result.getJSONArray("result");

						for (int i = 0; i < jsn_array.length(); i++) {
							JSONObject bus_point = jsn_array.getJSONObject(i);
							LatLonPoint point = new LatLonPoint(bus_point
									.getDouble("loc_lat"), bus_point
									.getDouble("loc_long"));

							// Append time
							int time_to_reach = getTime(bus_point
									.getInt("last_location"),
									MeenShareMemory.currentGP_stop_id);

							String string_time;

							if (time_to_reach < 0) {
								string_time = "\nเวลาโดยประมาณ: ไม่สามารถระบุได้";
							} else {
								string_time = "\nเวลาโดยประมาณ: "
										+ (time_to_reach / 60) + " นาที";
							}

							// Add OverlayItem
							ovBusTrack
									.addOverlay(new OverlayItem(
											point,
											"รถประจำทาง - "
													+ bus_point
															.getString("name"),
											"ตำแหน่งล่าสุด: "
													+ bus_point
															.getString("stop_name")
													+ string_time
													+ "\nข้อมูลเมื่อเวลา: "
													+ bus_point
															.getString("ack_date")));
						}

						mapOverlays.add(ovBusTrack);
						mapView.postInvalidate();

					}
				} catch (Exception ex) {
					// Leave everything unchanged
					ex.printStackTrace();
				}
			} else if (msg.what == 901) { // Bus Tracking Start
				getParent().setProgressBarIndeterminateVisibility(true);
			} else if (msg.what == 902) { // Bus Tracking ended with error
				getParent().setProgressBarIndeterminateVisibility(false);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("BusTrack", "Map tap - resumed!");
		try {
			// action_code is a one-shot request from another tab. It is reset to STATUS_NONE at the
			// end of onResume, even after an error, so each request is handled only once.
			if (MeenShareMemory.action_code == MeenShareMemory.STATUS_UPDATE_POI) { // Update POI required
				Log.d("BusTrack", "Update POI Required!");
				// poi_table and poi_cate are parallel arrays by index i; null slots in poi_table
				// are skipped.
				if (MeenShareMemory.poi_table != null) {
					// Clear old POI
					if (ovPOI != null) {
						mapOverlays.remove(ovPOI);
					}

					Drawable drawable = getResources()
							.getDrawable(R.drawable.star);
					ovPOI = new HelloItemizedOverlay(drawable, TabMap.this);
					for (int i = 0; i < MeenShareMemory.poi_table.length; i++) {
						if (MeenShareMemory.poi_table[i] != null) {
							JSONArray jsn_array = MeenShareMemory.poi_table[i]
									.getJSONArray("results");
							for (int j = 0; j < jsn_array.length(); j++) {
								// Each result is expected to hold geometry.location.lat/lng and a
								// name; a missing key throws out to the outer catch.
								JSONObject geoPoint = jsn_array
										.getJSONObject(j).getJSONObject(
												"geometry").getJSONObject(
												"location");
								LatLonPoint llp = new LatLonPoint(geoPoint
										.getDouble("lat"), geoPoint
										.getDouble("lng"));
								String name = jsn_array.getJSONObject(j)
										.getString("name");

								OverlayItem poi_item = new OverlayItem(llp,
										"จุดที่น่าสนใจ - "
												+ MeenShareMemory.poi_cate[i],
										name);
								ovPOI.addOverlay(poi_item);
							}
						}
					}

					// The old ovPOI was already removed, so a reply with no results clears POIs
					// from the map instead of keeping stale ones.
					if (ovPOI.size() > 0) { // Have content
						mapOverlays.add(ovPOI);
					}
				}
			} else if (MeenShareMemory.action_code == MeenShareMemory.STATUS_UPDATE_ROUTE) { // New route
				Log
						.d("BusTrack", "Update Route Required!");
				// The dialog is indeterminate and non-cancelable, so it stays up until the handler
				// dismisses it on 100, 101 or 102.
				sProgressDialog = ProgressDialog.show(TabMap.this, "",
						"กำลังดึงข้อมูลเส้นทาง...", true, false);

				// The network call runs off the UI thread; results come back only through
				// callback.
				new Thread() {
					public void run() {
						try {
							List<NameValuePair> param = new LinkedList<NameValuePair>();

							// For type 1 routes, the shared currentRoute object is changed in
							// place to carry route_line1 as "line" before it is serialized.
							if (MeenShareMemory.currentRoute.getInt("type") == 1) {
								MeenShareMemory.currentRoute.put("line",
										MeenShareMemory.route_line1);
							}

							// The whole route JSON is sent as the form field pathJSN.
							param.add(new BasicNameValuePair("pathJSN",
									MeenShareMemory.currentRoute.toString()));

							String result = ApiCaller
									.POSTUrl(
											Main.api.getAPIURL() + "?cmd=getPathOffset",
											param);

							// Any failure here, whether network, parse, a missing key or an empty
							// path list, is caught below and reported as message 101. Only a
							// well-formed reply whose code is not 200 becomes 102.
							JSONObject result_jsn = new JSONObject(result);
							Message msg = new Message();

							if (result_jsn.getInt("code") == 200) { // OK
								msg.what = 100;

								Log.d("BusTrack", "Raw cmd = "
										+ result_jsn.getString("raw_cmd"));

								ArrayList<GeoPoint> routeList = new ArrayList<GeoPoint>();
								JSONArray jsn_array = result_jsn
										.getJSONArray("path_list");
								for (int i = 0; i < jsn_array.length(); i++) {
									JSONObject jsn_point = jsn_array
											.getJSONObject(i);
									routeList.add(new LatLonPoint(jsn_point
											.getDouble("lat"), jsn_point
											.getDouble("long")));
								}
								// Turning an empty list into an exception sends message 101, which
								// protects the handler's first/last point lookups.
								if (routeList.isEmpty()) {
									throw new JSONException("path_list is empty");
								}

								Object[] obj = { routeList, result_jsn };

								msg.obj = obj;
							} else {
								msg.obj = result_jsn;
								msg.what = 102;
							}

							callback.sendMessage(msg);
						} catch (Exception ex) {
							callback.sendEmptyMessage(101);
						}
					}
				}.start();
			} else if (MeenShareMemory.action_code == MeenShareMemory.STATUS_UPDATE_TRACK) { // Tracking
				// Tracking only starts for a positive line number. The first poll runs at once
				// (delay 0), and then every 10000 ms.
				if (MeenShareMemory.line > 0) {
					if (tracking_timer != null) {
						tracking_timer.cancel(); // Cancel all previous timer
					}

					tracking_timer = new Timer();
					tracking_timer.schedule(new TrackBusTask(), 0, 10000);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		MeenShareMemory.action_code = MeenShareMemory.STATUS_NONE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondtab_layout);
		mapView = (MapView) findViewById(R.id.mapview1);
		mapView.setBuiltInZoomControls(true);

		mc = mapView.getController();
		// Starting zoom; setCurrentLoc later zooms to 18 when a location is known.
		mc.setZoom(15);

		mapOverlays = mapView.getOverlays();
		projection = mapView.getProjection();

		// obj1 is expected to hold a "data" object with loc_lat, loc_long, name and stop_id.
		// stop_id is kept as the destination for bus arrival estimates.
		if (MeenShareMemory.obj1 != null) {
			Log.d("BusTrack", "Tab 2 Location have arrieved");
			try {
				JSONObject jsn_obj2 = ((JSONObject) MeenShareMemory.obj1)
						.getJSONObject("data");
				Double loc_lat = jsn_obj2.getDouble("loc_lat");
				Double loc_long = jsn_obj2.getDouble("loc_long");
				Log.d("BusTrack", "Loc lat = " + loc_lat + ", Loc long = "
						+ loc_long);

				LatLonPoint gp = new LatLonPoint(loc_lat, loc_long);
				Message msg = new Message();
				Object[] obj = { gp, jsn_obj2.getString("name") };

				MeenShareMemory.currentGP = gp;
				MeenShareMemory.currentGPName = jsn_obj2.getString("name");
				MeenShareMemory.currentGP_stop_id = jsn_obj2.getInt("stop_id");

				msg.obj = obj;
				msg.what = 1;

				// The location is posted instead of applied directly, so setCurrentLoc runs in a
				// later UI-thread message, after onCreate returns.
				callback.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Log.d("BusTrack", "Tab 2 No location");
		}

		// The button does nothing until currentGP has been set by onCreate or message 1.
		View.OnClickListener lis_center = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zoom to current location
				if (MeenShareMemory.currentGP != null) {
					mc.animateTo(MeenShareMemory.currentGP);
					mc.setZoom(18);
				}
			}
		};

		Button btnCenter = (Button) findViewById(R.id.btnCenter);
		btnCenter.setOnClickListener(lis_center);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops TrackBusTask from posting further messages after the activity is gone.
		if (tracking_timer != null) {
			tracking_timer.cancel();
		}
		super.onDestroy();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Keeps a single "you are here" marker by replacing the previous one, then centres on the
	 * point at zoom 18.
	 */
	public void setCurrentLoc(GeoPoint gP, String title, String desc) {

		if (ovCurrentLoc != null) {
			mapOverlays.remove(ovCurrentLoc);
		}

		Drawable drawable = getResources().getDrawable(R.drawable.man);
		ovCurrentLoc = new HelloItemizedOverlay(drawable, this);

		ovCurrentLoc.addOverlay(new OverlayItem(gP, title, desc));

		mapOverlays.add(ovCurrentLoc);

		mc.setCenter(gP);
		mc.setZoom(18);
	}

	/**
	 * Looks up the direct travel time for an ordered stop pair in line_time; (A,B) and (B,A) are
	 * different entries. The first match wins. Returns -1 if there is no match or on any error.
	 */
	private int _getTime(int start, int stop) {
		try {
			JSONObject jsn_obj;

			for (int i = 0; i < MeenShareMemory.line_time.length(); i++) {
				jsn_obj = MeenShareMemory.line_time.getJSONObject(i);
				if (jsn_obj.getInt("start") == start
						&& jsn_obj.getInt("stop") == stop) {
					return jsn_obj.getInt("time");
				}
			}

			return -1;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	/**
	 * Get Estimated time required to traveller from point a to point b
	 * 
	 * @param start
	 *            [Current location]
	 * @param stop
	 *            [End location]
	 * @return Estimated time(in seconds)
	 */
	private int getTime(int start, int stop) {
		try {
			// First step - find index of start and stop
			int start_idx = -1, stop_idx = -1;
			JSONObject jsn_obj;

			// Both indices keep the last matching position, so a stop listed twice on the line
			// resolves to its later occurrence.
			for (int i = 0; i < MeenShareMemory.line_pass.length(); i++) {
				jsn_obj = MeenShareMemory.line_pass.getJSONObject(i);
				if (jsn_obj.getInt("stop_id") == start) {
					start_idx = i;

					Log
							.d("BusTrack", "Found start idx for getTime @ " + i);
				}

				if (jsn_obj.getInt("stop_id") == stop) {
					stop_idx = i;

					Log.d("BusTrack", "Found stop idx for getTime @ " + i);
				}
			}

			if (start_idx != -1 && stop_idx != -1) {
				// Sums each consecutive segment from start to stop. For example, indices 2 and 5
				// add the times for 2→3, 3→4 and 4→5. A segment missing from line_time adds 0, so
				// the total can understate the trip.
				if (start_idx == stop_idx) {
					return 0;
				} else if (start_idx < stop_idx) { // Find time between list
					int time = 0;
					for (int i = start_idx; i < stop_idx; i++) {
						JSONObject jsn_obj1 = MeenShareMemory.line_pass
								.getJSONObject(i);
						JSONObject jsn_obj2 = MeenShareMemory.line_pass
								.getJSONObject(i + 1);

						int tmp_time = _getTime(jsn_obj1.getInt("stop_id"),
								jsn_obj2.getInt("stop_id"));

						if (tmp_time != -1) {
							time += tmp_time;
						}

						Log.d("BusTrack",
								"Bulding line pass: "
										+ jsn_obj1.getInt("stop_id") + "->"
										+ jsn_obj2.getInt("stop_id")
										+ "; Time = " + tmp_time);
					}

					return time;
				} else { // Unsupported format
					return -2;
				}
			} else { // Not found!
				return -1;
			}
		} catch (Exception ex) {
			// Every failure maps to -1, which the caller shows as an unknown time.
			return -1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog is built by onCreateDialog on first request and reused on later BACK
			// presses.
			showDialog(DIALOG_REALLY_EXIT_ID);
			// BACK is consumed, so only the exit dialog decides whether the app closes.
			return true;
		}

		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REALLY_EXIT_ID:
			// The dialog is not cancelable, so the user must choose: "yes" finishes this activity,
			// and "no" only closes the dialog.
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
					.setMessage("ท่านต้องการจะออกจากแอพพลิเคชันหรือไม่?").setCancelable(
							false).setPositiveButton("ใช่",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									TabMap.this.finish();
								}
							}).setNegativeButton("ไม่",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

}
