package com.wellevel.ems.approve.pluginApprove;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.magtek.mobile.android.mtlib.IMTCardData;
import com.magtek.mobile.android.mtlib.MTCardDataState;
import com.magtek.mobile.android.mtlib.MTConnectionState;
import com.magtek.mobile.android.mtlib.MTConnectionType;
import com.magtek.mobile.android.mtlib.MTDeviceConstants;
import com.magtek.mobile.android.mtlib.MTSCRA;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginApprove extends Plugin {

	// Constants //////////////////////////////////////////////////////////////////////////////////
	private static final String TAG = "MXP";
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	public static final String EXTRAS_CONNECTION_TYPE = "CONNECTION_TYPE";
	public static final String EXTRAS_AUDIO_CONFIG_TYPE = "AUDIO_CONFIG_TYPE";
	public static final String EXTRAS_CONNECTION_TYPE_VALUE_BLE = "BLE";
	public static final String EXTRAS_CONNECTION_TYPE_VALUE_BLE_EMV = "BLEEMV";
	public static final String EXTRAS_CONNECTION_TYPE_VALUE_BLUETOOTH = "Bluetooth";
	public static final String EXTRAS_CONNECTION_TYPE_VALUE_USB = "USB";
	public static final String EXTRAS_CONNECTION_TYPE_VALUE_AUDIO = "Audio";
	public static final String CONFIGWS_URL = "https://deviceconfig.magensa.net/service.asmx";

	// Handler
	private Handler m_scraHandler;

	// Bluetooth
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	private AlertDialog mSelectionDialog;
	private Handler mSelectionDialogController;

	// Device Connection
	private String m_deviceName;
	private String m_deviceAddress;
	private MTConnectionState m_connectionState;
	private MTConnectionType m_connectionType;
	private MTSCRA m_scra;
	private long m_ConnectStartTime = 0;
	private long m_InterruptWaitTime = 10000;

	private boolean m_startTransactionActionPending;
	private boolean m_turnOffLEDPending;

	// EMV
	private int m_emvMessageFormat = 0;
	private boolean m_emvMessageFormatRequestPending = false;
	private String m_approveMoney;

	private static String jsCallBackId;
	private boolean m_cardInfoRequestStatus;

	private static boolean logStatus = true;

	private String gsfsPackageName = "com.lge.gsfs";
	private String gsfsPilotPackageName = "com.lge.gsfspilot";

	private AlertDialog wait_alert;
	private AlertDialog m_alert;


	public PluginApprove() {
		m_cardInfoRequestStatus = false;

		m_connectionState = MTConnectionState.Disconnected;
		m_scraHandler = new Handler(new SCRAHandlerCallback());
	}


	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult.Status status = PluginResult.Status.INVALID_ACTION;
		m_approveMoney = "";

		JSONObject responseObj = new JSONObject();

		jsCallBackId = callbackId;

		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if(logStatus){Log.d(TAG, "[MXP] PluginResult action : "+action);}
		try {
			switch (action) {

				// Magtek BLE 신용카드 결재요청(스와이프)
				case "cardApproveProcess":
					m_approveMoney = args.get(0).toString();

					// Check if Bluetooth turn off
					boolean mBluetoothStatus = mBluetoothAdapter.isEnabled();

					this.requestType = REQUEST_APPROVE_TYPE_SWIPE;

					if(logStatus){
						System.out.println("[MXP] PluginResult mBluetoothAdapter.isEnabled() : "+mBluetoothStatus);
						System.out.println("[MXP] PluginResult m_approveMoney : "+ m_approveMoney);
					}


					if(mBluetoothStatus) {
						connectDeviceStart(REQUEST_CONNECT_BLUETOOTH);
						// the result is delivered later through the kept callback
						PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
						pluginResult.setKeepCallback(true); // keeps callback
						return pluginResult;
					}else{
						responseObj.put("resultCode", "0x03"); //Bluetooth OFF
						status = PluginResult.Status.ERROR;
					}
					break;

				// Magtek BLE 신용카드 결재요청(삽입)
				case "cardApproveProcessEmv":
					m_approveMoney = args.get(0).toString();

					// Check if Bluetooth turn off
					mBluetoothStatus = mBluetoothAdapter.isEnabled();

					this.requestType = REQUEST_APPROVE_TYPE_EMV;

					if(logStatus){
						Log.d(TAG, "[MXP] PluginResult mBluetoothAdapter.isEnabled() : "+mBluetoothStatus);
						Log.d(TAG, "[MXP] PluginResult m_approveMoney : "+ m_approveMoney);
					}


					if(mBluetoothStatus) {
						connectDeviceStart(REQUEST_CONNECT_BLUETOOTH);
						// the result is delivered later through the kept callback
						PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
						pluginResult.setKeepCallback(true); // keeps callback
						return pluginResult;
					}else{
						responseObj.put("resultCode", "0x03"); //Bluetooth OFF
						status = PluginResult.Status.ERROR;
					}
					break;

				// whether a gsfs app process is currently running
				case "currentProcess":
					if (isAppRunning()) {
						responseObj.put("resultCode", "200");
						status = PluginResult.Status.OK;
					} else {
						responseObj.put("resultCode", "-1");
						status = PluginResult.Status.ERROR;
					}
					break;

				default:
					status = PluginResult.Status.INVALID_ACTION;
					break;
			}

		} catch (Exception e) {
			status = PluginResult.Status.ERROR;
			try {
				responseObj.put("resultCode", 500);
			} catch (JSONException err) {
			}
		}

		return new PluginResult(status, responseObj);

	}

	/**
	 * Checks whether one of the gsfs app processes is currently running.
	 */
	private boolean isAppRunning() {
		Log.d(TAG, "[MXP] isAppRunning ===================" +" : ");
		ActivityManager actMng = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = actMng.getRunningAppProcesses();

		Log.d(TAG, "[MXP] isAppRunning packageName : " + ctx.getPackageName());

		for (int i=0; i < list.size(); i++) {
			Log.d(TAG, "[MXP] isAppRunning processName : " + list.get(i).processName);
			if (list.get(i).processName.equals(gsfsPackageName) || list.get(i).processName.equals(gsfsPilotPackageName)) {
				return true;
			}
		}
		return false;
	}

	//get result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final JSONObject responseObj = new JSONObject();
		try {
			if(logStatus){Log.d(TAG, "[MXP] onActivityResult requestCode : "+requestCode);}

			switch (requestCode) {
				case REQUEST_CONNECT_BLUETOOTH:
					try {
						String connectionType = data.getStringExtra(EXTRAS_CONNECTION_TYPE);
		                m_deviceName = data.getStringExtra(EXTRAS_DEVICE_NAME); //Real device name
		                m_deviceAddress = data.getStringExtra(EXTRAS_DEVICE_ADDRESS);//BLE mac address
		                Log.d(TAG, "[MXP] onActivityResult m_deviceName :  "+m_deviceName);
		                Log.d(TAG, "[MXP] onActivityResult m_deviceAddress :  "+m_deviceAddress);

		                m_cardInfoRequestStatus = false;

		                if (connectionType != null) {
		                    m_scra = new MTSCRA(ctx, m_scraHandler);
				        	Log.d(TAG, "[MXP] onActivityResult m_scra.isDeviceEMV() :  "+m_scra.isDeviceEMV());
		                    m_scra.setConnectionType(MTConnectionType.BLEEMV);
		                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
							builder.setMessage("Bluetooth device connecting....");
		                    builder.setCancelable(false);
		                    builder.setNegativeButton("Cancel connect",
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(final DialogInterface dialog,	int id) {
		                                    dialog.cancel();
		                                    cancelDevice();
		                                }
		                            });
		                    wait_alert = builder.show();
		                    openDevice();
		                } else
		                {
		                	responseObj.put("resultCode", "0x04"); //스캔서비스 정지
							PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, responseObj);
							pluginResult.setKeepCallback(false);
							this.error(pluginResult, jsCallBackId);
		                }
		            } catch (Exception ex) {
		            	responseObj.put("resultCode", "0x04"); //스캔서비스 정지
						PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, responseObj);
						pluginResult.setKeepCallback(false);
						this.error(pluginResult, jsCallBackId);
		            }
					break;

				default:
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		} catch (JSONException e) {}
	}

	//Cancel
	private void cancelDevice() {
		setLED(false);
		JSONObject responseObj = new JSONObject();
		try {
			responseObj.put("resultCode", "0x04"); //스캔서비스 정지
			PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, responseObj);
			pluginResult.setKeepCallback(false);
			this.error(pluginResult, jsCallBackId);

			if (m_connectionType == MTConnectionType.BLEEMV) {
				if(m_alert != null)
				{
					m_alert.dismiss();
				}

				if(wait_alert != null)
				{
					wait_alert.dismiss();
				}

				if (m_scra != null)
					m_scra.closeDevice();
			}
		} catch (Exception e) { }
	}

	//BLE connect
	private void connectDeviceStart(int bluetoothMode) {
		if(logStatus){
			Log.d(TAG, "[MXP] connectDeviceStart bluetoothMode : "+bluetoothMode);
		}
		Intent intent = new Intent(ctx, DeviceScanActivity.class);
		ctx.startActivityForResult(this, intent, bluetoothMode);
	}

	private void requestEMVMessageFormat() {
		if (logStatus){Log.d(TAG, "[MXP] requestEMVMessageFormat");}
		Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
            	m_emvMessageFormatRequestPending = true;
                int status = sendCommand("000168");

                Log.d(TAG, "[MXP] requestEMVMessageFormat status :"+status + " == 0");
                if (status != 0)
                {
                	m_emvMessageFormatRequestPending = false;
                }
            }
        }, 1000);
	}

	/**
	* Waits while a BLE EMV connection attempt is still in progress
	*/
	public void waitOnClose()
	{
		if(logStatus)
		{
			Log.d(TAG, "[MXP] waitOnClose m_connectionType : " + m_connectionType);
			Log.d(TAG, "[MXP] waitOnClose m_connectionState : " + m_connectionState);
		}
		if((m_connectionType == MTConnectionType.BLEEMV) && (m_connectionState != MTConnectionState.Connected))
		{
			long currentTime = System.currentTimeMillis();
			if(m_ConnectStartTime > 0L)
			{
				if((currentTime - m_ConnectStartTime) < m_InterruptWaitTime)
				{
					try
					{
						long diff = currentTime - m_ConnectStartTime;
						if(logStatus){Log.d(TAG, "[MXP] SCRADevice closeDevice:Diff" + diff);}
						long waitTime = m_InterruptWaitTime - diff;
						if(logStatus){Log.d(TAG, "[MXP] SCRADevice closeDevice:Waiting" + waitTime);}
						while(((System.currentTimeMillis() - m_ConnectStartTime) < m_InterruptWaitTime) && (m_connectionState != MTConnectionState.Connected))
						{
							Thread.sleep(100L);
						}
					}
					catch(Exception e) { }
				}
				m_ConnectStartTime = 0L;
			}
		}
	}

	/**
	* BLE connect close
	*/
	public long closeDevice()
	{

		if(logStatus){Log.d(TAG, "[MXP] SCRADevice closeDevice");}
		if(logStatus){Log.d(TAG, "[MXP] SCRADevice m_scra : " +m_scra);}
        if(m_scra != null)
        {
            waitOnClose();
            m_scra.closeDevice();
        }
        else
        {
			m_scra = new MTSCRA(ctx, m_scraHandler);
			Log.d(TAG, "[MXP] SCRADevice m_scra 생성: ");
			m_scra.setConnectionType(MTConnectionType.BLEEMV);
			Log.d(TAG, "[MXP] SCRADevice m_scra : ================================");

            waitOnClose();
            m_scra.closeDevice();
        }
        return 0L;
	}

	/**
	* BLE connect start
	*/
    public long openDevice()
    {
        if(logStatus){Log.d(TAG, "[MXP] SCRADevice openDevice");}
        long lret = -1L;
		m_connectionType = MTConnectionType.BLEEMV;
        if((m_connectionType == MTConnectionType.BLEEMV) && (m_connectionState != MTConnectionState.Disconnected))
        {
            if(logStatus){Log.d(TAG, "[MXP] SCRADevice openDevice:Device Not Disconnected");}
            lret = 0L;
        } else
        {
            m_ConnectStartTime = System.currentTimeMillis();
			if(m_scra != null){
				m_scra.setConnectionType(m_connectionType);
				m_scra.setAddress(m_deviceAddress);
				m_scra.setConnectionRetry(true);
				Log.d(TAG, "openDevice   m_connectionType => "+m_connectionType);
				m_scra.openDevice();
				lret = 0L;
			}

        }
        return lret;
    }

	/**
	* Bluetooth connection status check
	*/
	protected void OnDeviceStateChanged(MTConnectionState state)
	{
		MTConnectionState previousConnectionState = m_connectionState;
		setState(state);
		updateDisplay();

		if(logStatus){Log.d(TAG, "[MXP] OnDeviceStateChanged====>"+ state);}

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(ctx);
		switch (state) {
			/*********** Connection Status ************/
			case Disconnected:
				if(logStatus){Log.d(TAG, "[MXP] OnDeviceStateChanged=Disconnected");}
				break;
			case Connected:
				if(logStatus){Log.d(TAG, "[MXP] OnDeviceStateChanged=Connected");}
	            if(m_connectionType == MTConnectionType.USB && !m_scra.isDeviceEMV())
	            {
	                sendGetSecurityLevelCommand();
	            }

				clearMessage();
				clearMessage2();

	            requestEMVMessageFormat();

				if(wait_alert != null)
				{
					wait_alert.dismiss();
				}


				if(this.requestType == REQUEST_APPROVE_TYPE_SWIPE) {
					alertDlg.setMessage("Please insert or swipe your credit card through a bluetooth device.");
				}else{
					alertDlg.setMessage("Please insert your credit card through a bluetooth device.");
				}
                alertDlg.setCancelable(false);
                m_cardInfoRequestStatus = true;
                alertDlg.setNegativeButton("Cancel approval request",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,	int id) {
                                dialog.cancel();
                                m_cardInfoRequestStatus = false;
                                cancelApprove();
                            }
                        });
				m_alert = alertDlg.show();

               startTransactionWithLED();


				break;
			case Error:
				if(logStatus){Log.d(TAG, "[MXP] OnDeviceStateChanged=Error");}
				break;
			case Connecting:
				if(logStatus){Log.d(TAG, "[MXP] OnDeviceStateChanged=Connecting");}
				break;
			case Disconnecting:
				if(logStatus){Log.d(TAG, "[MXP] OnDeviceStateChanged=Disconnecting");}
	            if((m_connectionType == MTConnectionType.BLEEMV) && (previousConnectionState == MTConnectionState.Connecting))
	            {
	                m_ConnectStartTime = System.currentTimeMillis();
	            }
				break;
			default:
				break;
		}
	}

	private void cancelApprove() {
		setLED(false);
		JSONObject responseObj = new JSONObject();
		try {
			responseObj.put("resultCode", "0x05"); //카드 정보취득 미동작
			PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, responseObj);
			pluginResult.setKeepCallback(false);
			this.success(pluginResult, jsCallBackId);
			super.onActivityResult(REQUEST_APPROVE_PROCESS, Activity.RESULT_OK, null);

			if(m_connectionType == MTConnectionType.BLEEMV){
				if(m_alert != null)
				{
					m_alert.dismiss();
				}

				if(m_scra != null)
				{
					m_scra.closeDevice();
				}
			}
		} catch (Exception e) { }
	}

	//setState
	private void setState(MTConnectionState state) {
		m_connectionState = state;
		updateDisplay();
	}

	//Logs the connection state
	private void updateConnectionState(final String resourceString)
	{
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if(logStatus){Log.d(TAG, "[MXP] updateConnectionState ="+ resourceString);}
			}
		});
	}

	//Reports the current connection state
	private void updateDisplay()
	{
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run(){
				{
					if(m_connectionState == MTConnectionState.Connected)
					{
						updateConnectionState("Connected");
					}
					else if(m_connectionState == MTConnectionState.Connecting)
					{
						updateConnectionState("Connecting");
					}
					else if(m_connectionState == MTConnectionState.Disconnecting)
					{
						updateConnectionState("Disconnecting");
					}
					else if(m_connectionState == MTConnectionState.Disconnected)
					{
						updateConnectionState("Disconnected");
					}
				}
			}
		});
	}
	//Message clear (log only)
	private void clearMessage()
	{
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if(logStatus){Log.d(TAG, "[MXP] clearMessage ============");}
			}
		});
	}
	private void clearMessage2()
	{
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if(logStatus){Log.d(TAG, "[MXP] clearMessage2 ============");}
			}
		});
	}
	//Card Message
	private void sendToDisplay(final String data)
	{
		if (data != null)
		{
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run(){
					if(logStatus){Log.d(TAG, "[MXP] sendToDisplay ==>"+data);}
				}
			});
		}
	}
	//Card Message display
	private void displayMessage(final String message)
	{
		if (message != null)
		{
			Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run(){
					if(logStatus){Log.d(TAG, "[MXP] displayMessage ==>"+message);}
				}
			});
		}
	}
	//Card Message
	private void displayMessage2(final String message)
	{
		if (message != null)
		{
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run(){
					if(logStatus){Log.d(TAG, "[MXP] displayMessage2 ==>"+message);}
				}
			});
		}
	}
	//cardInfo message set
	public String formatStringIfNotEmpty(String format, String data) {
		String result = "";
		if ((data != null) && (data.length() > 0))
		{
			result = String.format(format, data);
		}
		return result;
	}

	//cardInfo message set
	public String formatStringIfNotValueZero(String format, int data) {
		String result = "";
		if (data != 0)
		{
			result = String.format(format, data);
		}
		return result;
	}

	//Card Info message set
	public String getCardInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("Tracks.Masked=%s \n", m_scra.getMaskedTracks()));
		sb.append(String.format("Track1.Encrypted=%s \n", m_scra.getTrack1()));
		sb.append(String.format("Track2.Encrypted=%s \n", m_scra.getTrack2()));
		sb.append(String.format("Track3.Encrypted=%s \n", m_scra.getTrack3()));
        sb.append(String.format("Track1.Masked=%s \n", m_scra.getTrack1Masked()));
        sb.append(String.format("Track2.Masked=%s \n", m_scra.getTrack2Masked()));
        sb.append(String.format("Track3.Masked=%s \n", m_scra.getTrack3Masked()));		
		sb.append(String.format("MagnePrint.Encrypted=%s \n", m_scra.getMagnePrint()));
		sb.append(String.format("MagnePrint.Status=%s \n", m_scra.getMagnePrintStatus()));
		sb.append(String.format("Device.Serial=%s \n", m_scra.getDeviceSerial()));
		sb.append(String.format("Session.ID=%s \n", m_scra.getSessionID()));
        sb.append(String.format("KSN=%s \n", m_scra.getKSN()));	
		sb.append(formatStringIfNotEmpty("Cap.MagnePrint=%s \n", m_scra.getCapMagnePrint()));
		sb.append(formatStringIfNotEmpty("Cap.MagnePrintEncryption=%s \n", m_scra.getCapMagnePrintEncryption()));
		sb.append(formatStringIfNotEmpty("Cap.MagneSafe20Encryption=%s \n", m_scra.getCapMagneSafe20Encryption()));
		sb.append(formatStringIfNotEmpty("Cap.MagStripeEncryption=%s \n", m_scra.getCapMagStripeEncryption()));
		sb.append(formatStringIfNotEmpty("Cap.MSR=%s \n", m_scra.getCapMSR()));
		sb.append(formatStringIfNotEmpty("Cap.Tracks=%s \n", m_scra.getCapTracks()));
		sb.append(String.format("Card.Data.CRC=%d \n", m_scra.getCardDataCRC()));
		sb.append(String.format("Card.Exp.Date=%s \n", m_scra.getCardExpDate()));
		sb.append(String.format("Card.IIN=%s \n", m_scra.getCardIIN()));
		sb.append(String.format("Card.Last4=%s \n", m_scra.getCardLast4()));
		sb.append(String.format("Card.Name=%s \n", m_scra.getCardName()));
		sb.append(String.format("Card.PAN=%s \n", m_scra.getCardPAN()));
		sb.append(String.format("Card.PAN.Length=%d \n", m_scra.getCardPANLength()));
		sb.append(String.format("Card.Service.Code=%s \n", m_scra.getCardServiceCode()));
		sb.append(String.format("Card.Status=%s \n", m_scra.getCardStatus()));
		sb.append(formatStringIfNotEmpty("HashCode=%s \n", m_scra.getHashCode()));
		sb.append(formatStringIfNotValueZero("Data.Field.Count=%s \n", m_scra.getDataFieldCount()));
		sb.append(String.format("Encryption.Status=%s \n", m_scra.getEncryptionStatus()));
		sb.append(formatStringIfNotEmpty("MagTek.Device.Serial=%s \n", m_scra.getMagTekDeviceSerial()));
        sb.append(formatStringIfNotEmpty("Response.Type=%s \n", m_scra.getResponseType()));
		sb.append(formatStringIfNotEmpty("TLV.Version=%s \n", m_scra.getTLVVersion()));
		sb.append(String.format("Track.Decode.Status=%s \n", m_scra.getTrackDecodeStatus()));
		String trackDecodeStatus = m_scra.getTrackDecodeStatus();
		if (trackDecodeStatus.length() >= 6)
		{
			String track1Status = trackDecodeStatus.substring(0, 2);
			String track2Status = trackDecodeStatus.substring(2, 4);
			String track3Status = trackDecodeStatus.substring(4, 6);
			sb.append(String.format("Track1.Status=%s \n", track1Status));
			sb.append(String.format("Track2.Status=%s \n", track2Status));
			sb.append(String.format("Track3.Status=%s \n", track3Status));
		}			
		sb.append(String.format("SDK.Version=%s \n", m_scra.getSDKVersion()));
		sb.append(String.format("Battery.Level=%d \n", m_scra.getBatteryLevel()));


		return sb.toString();
	}

	//Command 
	public int sendCommand(String commandString) {
		int result = 9;
		if(m_scra !=null)
		{
			sendToDisplay("[Sending Command]");
			sendToDisplay(commandString);
			result = m_scra.sendCommandToDevice(commandString);
			Log.d(TAG, "[MXP] sendCommand result : "+result);
		}
		Log.d(TAG, "[MXP] sendCommand result logStatus : "+logStatus);
		if(logStatus)Log.d(TAG, "[MXP] sendCommand result : "+result);
		return result;
	}

	public void sendGetSwipeOutput() {
		String commandString = "4800";
		sendCommand(commandString);
	}

	public void sendSetSwipeToBLE() {
		String commandString = "480101";
		sendCommand(commandString);
	}

	public void sendSetSwipeToUSB() {
		String commandString = "480100";
		sendCommand(commandString);
	}	

	public void sendResetDevice() {
		String commandString = "0200";
		sendCommand(commandString);
	}	
	
	private void sendGetSecurityLevelCommand() {
		Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
				String commandString = "1500";
				sendCommand(commandString);
            }
        }, 1000);
	}

	//BlueTooth connect
	private JSONObject getDeviceBluetoothSetting(Boolean sendCommand) throws Exception {
		JSONObject resultObj = new JSONObject();
		Log.d(TAG, "[MXP] mBluetoothManager 1 : "+ mBluetoothManager);
		Log.d(TAG, "[MXP] mBluetoothAdapter 1 : "+mBluetoothAdapter);
		boolean status = mBluetoothAdapter.isEnabled();
		Log.d(TAG, "[MXP] mBluetoothAdapter status: "+ status);
		if (status) {
			resultObj.put("BluetoothDevice", "ON");
		} else {
			resultObj.put("BluetoothDevice", "OFF");
		}

		Log.d(TAG, "[MXP] mBluetoothManager 2 : ");
		Log.d(TAG, "[MXP] mBluetoothManager 1 : "+resultObj.getString("BluetoothDevice"));
		return resultObj;
	}

	//cardStatus message set
	protected void OnCardDataStateChanged(MTCardDataState state)
	{
		switch (state) {
			case DataNotReady:
				sendToDisplay("[Card Data Not Ready]");
				break;
			case DataReady:
				sendToDisplay("[Card Data Ready]");
				break;
			case DataError:
				sendToDisplay("[Card Data Error]");
				break;
			default:
				break;
		}
	}	

	//check device card info
	protected void OnCardDataReceived(IMTCardData cardData) {
		sendToDisplay("[Card Data Received]");
		if(m_cardInfoRequestStatus) {
			JSONObject responseObj = new JSONObject();
			try {

				responseObj.put("resultCode", "200");
				responseObj.put("Track1", m_scra.getTrack1());
				responseObj.put("Track2", m_scra.getTrack2());
				responseObj.put("Track3", m_scra.getTrack3());
				responseObj.put("MagnePrint", m_scra.getMagnePrint());
				responseObj.put("MagnePrint_Status", m_scra.getMagnePrintStatus());
				responseObj.put("Serial", m_scra.getDeviceSerial());
				responseObj.put("KSN", m_scra.getKSN());
				responseObj.put("PAN", m_scra.getCardPAN());
				responseObj.put("Exp", m_scra.getCardExpDate());

				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, responseObj);
				pluginResult.setKeepCallback(false);
				this.success(pluginResult, jsCallBackId);
				super.onActivityResult(REQUEST_APPROVE_PROCESS, Activity.RESULT_OK, null);

				if (m_connectionType == MTConnectionType.BLEEMV) {
					if(m_alert != null)
					{
						m_alert.dismiss();
					}

					if(m_scra != null)
					{
						m_scra.closeDevice();
					}
				}

			} catch (JSONException e) {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, responseObj);
				pluginResult.setKeepCallback(false);
				this.success(pluginResult, jsCallBackId);
				super.onActivityResult(REQUEST_APPROVE_PROCESS, Activity.RESULT_OK, null);

				if (m_connectionType == MTConnectionType.BLEEMV) {
					if(m_alert != null)
					{
						m_alert.dismiss();
					}

					if(m_scra != null)
					{
						m_scra.closeDevice();
					}
				}
			}
		}

		m_cardInfoRequestStatus = false;
	}

	public void messageAlert( String message){
		AlertDialog.Builder messageAlertDlg =  new AlertDialog.Builder(ctx);
		if(m_alert != null)
		{
			m_alert.dismiss();
		}

		if(wait_alert != null)
		{
			wait_alert.dismiss();
		}

		if(m_scra != null)
		{
			m_scra.closeDevice();
		}

		messageAlertDlg.setMessage(message);
		messageAlertDlg.setCancelable(false);
		m_cardInfoRequestStatus = true;
		messageAlertDlg.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,	int id) {
						dialog.cancel();
						m_cardInfoRequestStatus = false;

						if(m_alert != null)
						{
							m_alert.dismiss();
						}

						if(wait_alert != null)
						{
							wait_alert.dismiss();
						}

						if(m_scra != null)
						{
							m_scra.closeDevice();
						}
					}
				});
		m_alert = messageAlertDlg.show();

	}

	//Device Response 
	protected void OnDeviceResponse(String data)
	{
		sendToDisplay("[Device Response]");
		sendToDisplay(data);

		Log.d(TAG, "[MXP] m_emvMessageFormatRequestPending : "+m_emvMessageFormatRequestPending);
		Log.d(TAG, "[MXP] m_startTransactionActionPending : "+m_startTransactionActionPending);
		if (m_emvMessageFormatRequestPending)
		{
			m_emvMessageFormatRequestPending = false;
			byte[] dataBytes = TLVParser.getByteArrayFromHexString(data);
			if (dataBytes.length == 3 && dataBytes[0] == (byte)0 && dataBytes[1] == (byte)1)
			{
				m_emvMessageFormat = dataBytes[2];
				sendToDisplay("[m_emvMessageFormat]");
				sendToDisplay(Integer.toString(m_emvMessageFormat));
			}
		}
		else if (m_startTransactionActionPending)
		{
			m_startTransactionActionPending = false;
			this.startTransaction(this.m_approveMoney);
		}
	}

	/**
	 *  Turn on LED; the transaction starts on the next device response
	 */
	public void startTransactionWithLED()
	{
		m_startTransactionActionPending = true;
		setLED(true);
	}

	//startTransaction
	public void startTransaction(String approveMoney) {		
		if(m_scra != null) {		
			byte tranType = 0x3C;
			byte tranCode = 0x03;
			byte transactionType = 0x00;
			byte[] amt = stringToByte(approveMoney);
			byte[] amtOther = new byte[6];
			byte reportingBitmap = (byte)0x08;
			byte optionsBitmap = (byte)0x40;
			byte transDateTimeBitmap = (byte)0x02;
			clearMessage();
			clearMessage2();
			int retCode = m_scra.startTransaction(tranType, tranCode, transactionType, amt, transactionType, amtOther, new byte[]{reportingBitmap, optionsBitmap}, transDateTimeBitmap);
			sendToDisplay("[Start Transaction] (Result="+retCode+")");			
		}
	}

	//Money string change
	public byte[]  stringToByte(String sData)	{
		byte[] approve_money= new byte[6]; //금액 저장
		String sAmt="";
		String striparr[]= null;

		Log.d(TAG, "[MXP] stringToByte sData : " + sData);
		Log.d(TAG, "[MXP] stringToByte sData.contains() : " + sData.contains("."));
		Log.d(TAG, "[MXP] stringToByte sData.indexOf() : " + sData.indexOf("."));

		if(sData.contains(".")) { // amount with a decimal point
			striparr = sData.split("\\.", -1);
			for (int i = 0; i < 10 - striparr[0].length(); i++) {
				sAmt += "0";
			}

			striparr[0] = sAmt + striparr[0];
			sAmt = "";

			for (int i = 0; i < 2 - striparr[1].length(); i++) {
				sAmt += "0";
			}
			striparr[1] = striparr[1] + sAmt;

			byte[] amt1 = hexStringToByteArray(striparr[0]);
			byte[] amt2 = hexStringToByteArray(striparr[1]);

			System.arraycopy(amt1, 0, approve_money, 0, 5);
			System.arraycopy(amt2, 0, approve_money, 5, 1);

			for(int i  = 0 ; i < approve_money.length ; i++)
			{
				Log.d(TAG, "[MXP] approve_money["+i+"]" + " : " + approve_money[i]);
			}
		}
		else{
			for (int i = 0; i < 10 - sData.length(); i++) {
				sAmt += "0";
			}

			sData = sAmt + sData;
			byte[] amt1 = hexStringToByteArray(sData);
			byte[] amt2 = hexStringToByteArray("00");
			approve_money[5] = amt2[0];


			System.arraycopy(amt1, 0, approve_money, 0, 5);
			System.arraycopy(amt2, 0, approve_money, 5, 1);
		}


		return approve_money;
	}

	public static byte[] hexStringToByteArray(String s) {
		Log.d(TAG, "[MXP] shexStringToByteArray : " + s);
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		int iLen = bytes.length;
		for (int i = 0; i < iLen; i++) {
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}

	//Transaction Status 
	protected void OnTransactionStatus(byte[] data)
	{
		sendToDisplay("[Transaction Status]");
		sendToDisplay(TLVParser.getHexString(data));
	}	

	//Display Message Request 
	protected void OnDisplayMessageRequest(byte[] data) {
		sendToDisplay("[Display Message Request]");
		String message = TLVParser.getTextString(data, 0);

		sendToDisplay(message);
		displayMessage(message);
	}

	//EMV Command Result 
	protected void OnEMVCommandResult(byte[] data) {
		sendToDisplay("[EMV Command Result]");
		sendToDisplay(TLVParser.getHexString(data));

		if (m_turnOffLEDPending)
		{
			m_turnOffLEDPending = false;
			setLED(false);
		}
	}	

	//Device Extended Response 
	protected void OnDeviceExtendedResponse(String data)
	{
		sendToDisplay("[Device Extended Response]");
		sendToDisplay(data);
	}

	//Selection list status
	protected ArrayList<String> getSelectionList(byte[] responseData, int prefixLength)
	{
		ArrayList<String> result = new ArrayList<String>();
		if (responseData != null)
		{
			int length = responseData.length;
			if (length >= prefixLength)
			{
				int index = 0;
				int start = prefixLength;
				for (index = prefixLength; index < length; index++)
				{
					if (responseData[index] == '\u0000')
					{
						int l = index - start;
						if (l >= 0)
						{
							result.add(new String(responseData, start, l));
						}
						start = index + 1;
					}
				}
			}
		}
		return result;
	}	

	//LED
	public void setLED(boolean onOff)
	{
		if(m_scra != null)
		{
			if (onOff)
			{
				m_scra.sendCommandToDevice(MTDeviceConstants.SCRA_DEVICE_COMMAND_STRING_SET_LED_ON);
			}
			else
			{
				m_scra.sendCommandToDevice(MTDeviceConstants.SCRA_DEVICE_COMMAND_STRING_SET_LED_OFF);
			}
		}
	}

	//User Select requested 
	protected void OnUserSelectionRequest(byte[] data) {
		sendToDisplay("[User Selection Request]");
		sendToDisplay(TLVParser.getHexString(data));

		processSelectionRequest(data);
	}

	//Selection Request
	protected void processSelectionRequest(byte[] data)
	{
		if ((data != null) && (data.length > 2))
		{
			byte selectionMode = data[0];
			long timeoutInMs = (data[1] & 0xFF) * 1000L;
			ArrayList<String> items = getSelectionList(data, 2);
			String title = items.get(0);
			items.remove(0);
			int itemCount = items.size();
			if (itemCount > 0)
			{
				if (selectionMode == (byte)1)
				{
					for (int idx = 0; idx < itemCount; idx++)
					{
						EMVLanguage language = EMVLanguage.GetLanguage(items.get(idx).getBytes());
						if (language != null)
						{
							items.set(idx, language.getName());
						}
					}
				}
				final String[] strings = items.toArray(new String[items.size()]);
				mSelectionDialogController = new Handler();
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setTitle(title);
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mSelectionDialogController.removeCallbacksAndMessages(null);
						mSelectionDialogController = null;
						dialog.dismiss();
						setUserSelectionResult((byte)1, (byte)0);
					}
				});
				builder.setItems(strings, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mSelectionDialogController.removeCallbacksAndMessages(null);
						mSelectionDialogController = null;
						setUserSelectionResult((byte)0, (byte)which);
					}
				});

				mSelectionDialog = builder.show();
				mSelectionDialogController.postDelayed(
						new Runnable()
						{
							@Override
							public void run()
							{
								mSelectionDialog.dismiss();
								setUserSelectionResult((byte)2, (byte)0);
							}
						},
						timeoutInMs);
			}			
		}		
	}	

	//Set User choice result 
	public void setUserSelectionResult(byte result, byte selection) {
		if(m_scra != null) {
			sendToDisplay("[Sending Selection Result] Status="+result + " Selection="+selection);
			m_scra.setUserSelectionResult(result, selection);
		}
	}	
	
	//Check ARQC
	protected void OnARQCReceived(byte[] data) {
		sendToDisplay("[ARQC Received]");

        setLED(false);

		sendToDisplay(TLVParser.getHexString(data));
		List<HashMap<String, String>> tagListArqc = TLVParser.parseEMVData(data, true, "");
		if (tagListArqc != null)
		{
			String snData = TLVParser.getTagValue(tagListArqc, "DFDF25");
			byte[] snBytes = TLVParser.getByteArrayFromHexString(snData);
			sendToDisplay("SN Bytes=" + snData);

			String snString = TLVParser.getTextString(snBytes, 2);
			sendToDisplay("SN String=" + snString);

			Log.d(TAG, "approved=" + true);
			Log.d(TAG, "m_emvMessageFormat=" + m_emvMessageFormat);

			JSONObject responseObj = new JSONObject();

			try {
				responseObj.put("resultCode", "200");
				responseObj.put("EMVDATA", TLVParser.getHexString(data));

				String ksn = TLVParser.getTagValue(tagListArqc, "DFDF56");
				String nopb = TLVParser.getTagValue(tagListArqc, "DFDF58");
				String ets = TLVParser.getTagValue(tagListArqc, "DFDF55");

				responseObj.put("KSN", ksn);
				responseObj.put("NOPB", nopb);
				responseObj.put("ETS", ets);

				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, responseObj);
				pluginResult.setKeepCallback(false);
				this.success(pluginResult, jsCallBackId);
				super.onActivityResult(REQUEST_APPROVE_PROCESS, Activity.RESULT_OK, null);

				if (m_connectionType == MTConnectionType.BLEEMV) {
					if(m_alert != null)
					{
						m_alert.dismiss();
					}

					if(m_scra != null)
					{
						m_scra.closeDevice();
					}
				}

			} catch (JSONException e) {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, responseObj);
				pluginResult.setKeepCallback(false);
				this.success(pluginResult, jsCallBackId);
				super.onActivityResult(REQUEST_APPROVE_PROCESS, Activity.RESULT_OK, null);

				if (m_connectionType == MTConnectionType.BLEEMV) {
					if(m_alert != null)
					{
						m_alert.dismiss();
					}

					if(m_scra != null)
					{
						m_scra.closeDevice();
					}
				}
			}	

		}

	}	

	//Set Acquirer Response 
	public void setAcquirerResponse(byte[] data) {
		if(m_scra != null&&data != null)
		{
			sendToDisplay("[Sending Acquirer Response]\n"+TLVParser.getHexString(data));

			m_scra.setAcquirerResponse(data);
		}
	}	
	
	protected byte[] buildAcquirerResponseFormat0(byte[] rawBytes, boolean approved) {
		byte[] result = null;
		int rawBytesLength = 0;
		if (rawBytes != null)
		{
			rawBytesLength = rawBytes.length;
		}
		byte[] eval = {(byte)0xDF, (byte)0xDF, (byte)0x25, (byte)rawBytesLength};
		byte[] ide1 = {(byte)0xFA, (byte)0x06, (byte)0x70, (byte)0x04};
		byte[] ide2 = {(byte)0x8A, (byte)0x02, (byte)0x30, (byte)0x30};
		int resultLength = 4+4+rawBytesLength+4+4;
		result = new byte[resultLength];
		int totalLength = resultLength - 2;
		result[0] = (byte)((totalLength >> 8) & 0xFF);
		result[1] = (byte)(totalLength & 0xFF);
		result[2] = (byte)0xF9;
		result[3] = (byte)(totalLength - 2);
		System.arraycopy(eval, 0, result, 4, 4);
		System.arraycopy(rawBytes, 0, result, 4+4, rawBytes.length);
		System.arraycopy(ide1, 0, result, 4+4+rawBytes.length, 4);
		System.arraycopy(ide2, 0, result, 4+4+rawBytes.length+4, 4);
		return result;
	}

	protected byte[] buildAcquirerResponseFormat1(byte[] DF54Bytes, byte[] DF55Bytes, byte[] eval, boolean approved) {
		byte[] result = null;
		int DF54BytesLength = 0;
		if (DF54Bytes != null)
		{
			DF54BytesLength = DF54Bytes.length;
		}		
		int DF55BytesLength = 0;
		if (DF55Bytes != null)
		{
			DF55BytesLength = DF55Bytes.length;
		}
		int evalLength = 0;
		if (eval != null)
		{
			evalLength = eval.length;
		}
		byte[] DF54Prefix = {(byte)0xDF, (byte)0xDF, (byte)0x54, (byte)DF54BytesLength};
		byte[] DF55Prefix = {(byte)0xDF, (byte)0xDF, (byte)0x55, (byte)DF55BytesLength};
		byte[] evalPrefix = {(byte)0xDF, (byte)0xDF, (byte)0x25, (byte)evalLength};
		byte[] ide1 = {(byte)0xFA, (byte)0x06, (byte)0x70, (byte)0x04}; 
		byte[] ide2 = {(byte)0x8A, (byte)0x02, (byte)0x30, (byte)0x30};
		int resultLength = 4+4+DF54BytesLength+4+DF55BytesLength+4+evalLength+4+4;
		// pad the payload to a multiple of 8 bytes
		int padding = (resultLength % 8 > 0) ? 8-(resultLength % 8) : 0;
		result = new byte[resultLength+padding+4];
		int totalLength = result.length - 2;
		result[0] = (byte)((totalLength >> 8) & 0xFF);
		result[1] = (byte)(totalLength & 0xFF);
		result[2] = (byte)0xF9;
		result[3] = (byte)(resultLength-4);
		
		int offset = 4;
		System.arraycopy(DF54Prefix, 0, result, offset, 4);
		offset += 4;
		System.arraycopy(DF54Bytes, 0, result, offset, DF54Bytes.length);
		offset += DF54Bytes.length;		

		System.arraycopy(DF55Prefix, 0, result, offset, 4);
		offset += 4;
		System.arraycopy(DF55Bytes, 0, result, offset, DF55Bytes.length);
		offset += DF55Bytes.length;		

		System.arraycopy(evalPrefix, 0, result, offset, 4);
		offset += 4;
		System.arraycopy(eval, 0, result, offset, eval.length);
		offset += eval.length;		
	
		System.arraycopy(ide1, 0, result, offset, 4);
		offset += 4;
		
		System.arraycopy(ide2, 0, result, offset, 4);

		return result;
	}

	//Check Transaction Result
	protected void OnTransactionResult(byte[] data)
	{
		sendToDisplay("[Transaction Result] EMVSREDData =>" + data);
        if(data != null && data.length > 0)
        {
            boolean signatureRequired = false;
            byte signatureFlag = data[0];
            if (signatureFlag != 0)
            {
                signatureRequired = true;
            }
            int emvDataLength = data.length - 3;
            if (emvDataLength > 0)
            {
                setLED(false);

            	byte[] emvData = new byte[emvDataLength];
            	System.arraycopy(data, 3, emvData, 0, emvDataLength);
				sendToDisplay("(Parsed Batch Data)");
				//parsing
				List<HashMap<String, String>> tagList = TLVParser.parseEMVData(emvData, false, "");					
				//Parsing TLV print and value
				displayParsedTLV(tagList);
                // bit 0x40 of tag 9F27 marks a standard EMV card
                String field9F27 = TLVParser.getTagValue(tagList, "9F27");
                byte[] field9F27ByteArray = TLVParser.getByteArrayFromHexString(field9F27);
                boolean isStandardEMV = (field9F27ByteArray != null && field9F27ByteArray.length > 0) && ((field9F27ByteArray[0] & (byte)0x40) != 0);

				String approvalStatus = TLVParser.getTagValue(tagList, "DFDF1A"); //approved status 확인
				sendToDisplay("(승인여부)");
				sendToDisplay(approvalStatus);

                Log.d(TAG, "[MXP] *** requestType : " + this.requestType+" true/false : "+ (this.requestType == REQUEST_APPROVE_TYPE_EMV));
                Log.d(TAG, "[MXP] *** deviceApproved : " + approvalStatus+" true/false : "+ (approvalStatus == "FF"));
                if(requestType == REQUEST_APPROVE_TYPE_EMV)
                {
                    messageAlert("Chip/Card reading failed. Remove card and try again.");
                    return;
                }
                else
                {
					String approvalNumber = TLVParser.getTagValue(tagList, "89"); //approved number 확인
					sendToDisplay("(승인번호)");
					sendToDisplay(approvalNumber);

					String merchant_category_code = TLVParser.getTagValue(tagList, "9F15");
					sendToDisplay("(Merchant Category Code)");
					sendToDisplay(merchant_category_code);

					String merchant_identifier = TLVParser.getTagValue(tagList, "9F16");
					sendToDisplay("(Merchant Identifier)");
					sendToDisplay(merchant_identifier);

					String merchant_name_and_location = TLVParser.getTagValue(tagList, "9F4E");
					sendToDisplay("(Merchant Name and Location)");
					sendToDisplay(merchant_name_and_location);

                    if (signatureRequired)
                    {
						if (isStandardEMV)
						{
							displayMessage2("( Signature Required )");
						}
                    }
                    else
                    {
						if (isStandardEMV)
						{
							displayMessage2("( No Signature Required )");
						}
                    }
                }
            }
        }
		setLED(false);

	}	

	//Parsing val print
	private void displayParsedTLV(List<HashMap<String, String>> list) {
		if (list != null)
		{
	        ListIterator<HashMap<String, String>> iter = list.listIterator(); 
	        while(iter.hasNext()) {
				HashMap<String, String> thisTag = iter.next();
				sendToDisplay("  " + thisTag.get("tag") + "=" + thisTag.get("value"));
	        }
		}
	}


	//Device and MtScra Connection 상태에 따른 callback handle
	private class SCRAHandlerCallback implements Handler.Callback {
		
		@Override
		public boolean handleMessage(Message msg) {

			try {
				if(logStatus){Log.d(TAG, "[MXP] *** Callback : " + msg.what);}
				switch (msg.what) {
				case 0:
					OnDeviceStateChanged((MTConnectionState) msg.obj);
					break;
				case 1:
					OnCardDataStateChanged((MTCardDataState) msg.obj);
					break;
				case 2:
					OnCardDataReceived((IMTCardData) msg.obj);
					break;
				case 3:
					OnDeviceResponse((String) msg.obj);
					break;
				case 200:
					OnTransactionStatus((byte[]) msg.obj);
					break;
				case 201:
					OnDisplayMessageRequest((byte[]) msg.obj);
					break;
				case 202:
					OnUserSelectionRequest((byte[]) msg.obj);
					break;
				case 203:
                             if(logStatus){Log.d(TAG, "[MXP] *** Callback EMV 장치에서 ARQC를 받으면 발생");}
					OnARQCReceived((byte[]) msg.obj);
					break;
				case 204:
					OnTransactionResult((byte[]) msg.obj);
					break;
				case 205:
					OnEMVCommandResult((byte[]) msg.obj);
					break;
				case 206:
					OnDeviceExtendedResponse((String) msg.obj);
					break;

				default:
					break;
				}
			} catch (Exception e) {}

			return true;
		}

	}
	// Variables //////////////////////////////////////////////////////////////////////////////////
	private int requestType;

	public static final int REQUEST_APPROVE_BLUETOOTH = 1203;
	public static final int REQUEST_VERIFY_BLUETOOTH = 1201;
	public static final int REQUEST_CONNECT_BLUETOOTH = 1202;
	public static final int REQUEST_APPROVE_PROCESS = 1234;
	public static final int REQUEST_APPROVE_TYPE_SWIPE = 1300;
	public static final int REQUEST_APPROVE_TYPE_EMV = 1400;
}
