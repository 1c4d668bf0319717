package com.obbevel.common.duel.service;

/**
 * The lower-case names are the words the duel server answers with.
 */
public enum ResponseResult
{
	ERROR, ERROR_CONNECTION, NO_RESPONSE, win, loose, draw, wait, ok
}
