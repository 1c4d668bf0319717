package com.obbevel.common.level;

/**
 * A level of a level-based game. Quadris has none, so its getCurrentLevel returns null.
 */
public class Level
{
}
