/*
 * Sends duel requests (start a duel, submit a result, ask for a result) through DuelServiceThread
 * and hands the reply to the DuelResultListener as a ResponseInfo. Each public request method
 * first resets resultInfo to NO_RESPONSE for its action and then waits for
 * ObbevelActivity.isOnline. When online, it builds a RequestInfo and starts a thread whose Handler
 * receives the reply. A non-null message object goes to parseResult, which fills resultInfo. A
 * null one goes to failRequest, which replaces resultInfo with ERROR_CONNECTION. All three kinds
 * share the one resultInfo field, so a reply is parsed into whatever that field holds when the
 * handler runs.
 */
package com.obbevel.common.duel.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.duel.DuelMove;

import java.util.Vector;

public class DuelService {
	Context context;
	String game;
	String id;
	String name;
	DuelResultListener resultListener;
	/**
	 * Shared by all request kinds: reset by each public call, filled by parseResult or replaced by
	 * failRequest, then passed to the listener.
	 */
	ResponseInfo resultInfo = null; 
	public DuelService(Context context, DuelResultListener resultListener, String game, String id, String name) {
		super();
		this.context = context;
		this.resultListener = resultListener;
		this.game = game;
		this.id = id;
		this.name = name;
	}
	
	public void startDuel(){
		// Reset before the connectivity check, so parsing starts from NO_RESPONSE for this action.
		resultInfo = new ResponseInfo(ServiceAction.START_DUEL, ResponseResult.NO_RESPONSE);
				ObbevelActivity.isOnline(isOnline -> {
					if (isOnline) {
						// Only startDuel shows a progress dialog, and its handler dismisses it
						// before either outcome is dispatched.
						final ProgressDialog progress = showProgress();
						RequestInfo request = new RequestInfo(ServiceAction.START_DUEL, game, id, name);
						// A Handler built without a Looper binds to the looper of the thread
						// running this callback, so handleMessage runs on that thread.
						new DuelServiceThread(new Handler() {
			    	        public void handleMessage(Message msg) {
			    	        	progress.dismiss();
			    	        	if(msg.obj != null)
			    	        		parseResult(ServiceAction.START_DUEL, (String)msg.obj);
			    	        	else
			    	        		failRequest(ServiceAction.START_DUEL);
			    	        }
			    	    }, request).start();
					} else {
						// submitResult and requestResult do nothing when offline, so only starting
						// a duel tells the user.
						DialogsHandler.showNoInternetDialog();
					}
				});
		
		
	}
	
	public void submitResult(String duelId, int score, Vector<DuelMove> moves, Vector<Integer> figures){
		resultInfo = new ResponseInfo(ServiceAction.DUEL_RESULT, ResponseResult.NO_RESPONSE);
		ObbevelActivity.isOnline(isOnline -> {
			if (isOnline) {
				RequestInfo request = new RequestInfo(ServiceAction.DUEL_RESULT, game, id, name, duelId);
				request.setMoves(moves);
				request.setFigures(figures);
				request.setScore(score);
				new DuelServiceThread(new Handler() {
	    	        public void handleMessage(Message msg) {
	    	        	if(msg.obj != null)
	    	        		parseResult(ServiceAction.DUEL_RESULT, (String)msg.obj);
	    	        	else
	    	        		failRequest(ServiceAction.DUEL_RESULT);
	    	        }
	    	    }, request).start();
			}
		});


	}
	
	public void requestResult(String duelId){
		resultInfo = new ResponseInfo(ServiceAction.DUEL_REQUEST_INFO, ResponseResult.NO_RESPONSE);
		ObbevelActivity.isOnline(isOnline -> {
			if (isOnline) {
				RequestInfo request = new RequestInfo(ServiceAction.DUEL_REQUEST_INFO, game, id, name, duelId);
				new DuelServiceThread(new Handler() {
	    	        public void handleMessage(Message msg) {
	    	        	if(msg.obj != null)
	    	        		parseResult(ServiceAction.DUEL_REQUEST_INFO, (String)msg.obj);
	    	        	else
	    	        		failRequest(ServiceAction.DUEL_REQUEST_INFO);
	    	        }
	    	    }, request).start();
			}
		});

	}
	
	/**
	 * Replaces resultInfo rather than updating it, so nothing from an earlier parse survives into
	 * the error.
	 */
	protected void failRequest(ServiceAction action){
		resultInfo = new ResponseInfo(action, ResponseResult.ERROR_CONNECTION);
		resultListener.duelResultToProcess(resultInfo);
	}
	
	/**
	 * Every action, START_DUEL included, ends in exactly one duelResultToProcess call with the
	 * parsed resultInfo.
	 */
	protected void parseResult(ServiceAction action, String result) {
		 System.out.println("DUEL: response = "+result);
		resultInfo.parseResponse(result);
		switch (action) {
			case START_DUEL: {
				resultListener.duelResultToProcess(resultInfo);
				break;
			}
			default:
				resultListener.duelResultToProcess(resultInfo);
				break;
		}	
	}
	
	/**
	 * Indeterminate dialog with an empty title, bound to context; the caller must dismiss it.
	 */
	public ProgressDialog showProgress(){
		ProgressDialog progress = ProgressDialog.show(context, "",context.getResources().getString(R.string.wait_for_service_reply), true);
		return progress;
	}
	
	public void setName(String name){
		this.name = name;
	}
}
