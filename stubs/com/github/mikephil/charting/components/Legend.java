// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Legend), which Maven
// Central does not serve. LineChart draws one colour key per labelled set when enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
