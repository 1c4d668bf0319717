/*
 * Kinds of duel request; RequestInfo sends name() as the action field.
 */
package com.obbevel.common.duel.service;

public enum ServiceAction
{
	START_DUEL, DUEL_RESULT, DUEL_REQUEST_INFO
}
