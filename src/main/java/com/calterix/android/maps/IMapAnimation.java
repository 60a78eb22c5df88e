/*
 * Stepwise animation contract: start, advance one step, check completion.
 */
package com.calterix.android.maps;

interface IMapAnimation
{
	public void start();
	public void nextStep();
	public boolean isDone();
}
