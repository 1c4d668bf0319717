package com.obbevel.common.duel.service;

/**
 * Receives each outcome of a DuelService request.
 */
public interface DuelResultListener
{
	void duelResultToProcess(ResponseInfo info);
}
