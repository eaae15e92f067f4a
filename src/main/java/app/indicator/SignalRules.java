/*
 * Writes buy (1) and sell (-1) marks into the status field of bars in a BarSeries, using one rule
 * chosen per call. applyRule is the entry point. It sets barCount from the bar list and startIndex
 * to 150, then config.startIndex picks a family dispatcher and config.endIndex picks the rule
 * inside that family. Family 0 instead clears marks after an entry bar given by config.pivotIndex
 * and runs one exit rule from it. The scans over the whole series test bars from startIndex
 * through barCount - 2, so each can read the bar before and the bar after. They share the
 * look-back helpers (isLowestLow, isHighestHigh, isLocalLowest, the window min/max) and
 * markSeriesPeaks, and only scanFromIndex ever resets a status to 0.
 */
package app.indicator;

import app.chart.data.BarSeries;
import java.util.Vector;

// Marks buy (status 1) and sell (status -1) signals on the bars of a series.
public class SignalRules {
   /**
    * Number of bars in the series, set by applyRule from bars.size(). Every scan bound is barCount
    * - 1 so that the bar after the tested one exists. It is 0 until set, so the scans over the
    * whole series do nothing before applyRule runs.
    */
   public int barCount = 0;
   /**
    * First bar that a whole-series scan tests. applyRule sets it to 150, which keeps the
    * look-backs these scans use (up to 25 bars in markExtremeMomentum) inside the list.
    */
   public int startIndex = 0;
   /**
    * Sells on the bar after a two-bar reversal near the recent top. The previous bar closed above
    * its open, and the current bar opened above that close and closed below that open. The pair
    * counts only if either bar's high is above 97% of the highest high over the current bar and
    * the 20 before it. Example: a window high of 20.00 gives 19.40, so a high of 19.50 on either
    * bar marks idx + 1 with -1.
    */
   public final void markSellOnDrop(BarSeries series) {
      // Both branches advance idx, so every bar from startIndex to barCount - 2 is tested exactly
      // once.
      for (int idx = this.startIndex; idx < this.barCount - 1; ) {
         // All three tests are strict, so an open equal to the other bar's close or open, or a
         // flat previous bar, fails the pattern.
         if (!(series.bars.get(idx).open > series.bars.get(idx - 1).close) || !(series.bars.get(idx).close < series.bars.get(idx - 1).open) || !(series.bars.get(idx - 1).open < series.bars.get(idx - 1).close)) {
            ++idx;
         } else {
            float windowHigh = this.maxHighOverWindow(idx, 20, series);// 近20日最高价

            if (series.bars.get(idx).high > (double)windowHigh - (double)windowHigh * 0.03 || series.bars.get(idx - 1).high > (double)windowHigh - (double)windowHigh * 0.03)
               series.bars.get(idx + 1).status = -1;
            ++idx;
         }
      }
   }

   /**
    * Buys on the bar after one with a long lower shadow and a short upper shadow at a 20-bar low.
    * The upper shadow must be under 20% of the high-low range. The lower shadow (body bottom minus
    * low) must exceed three body lengths on a down bar, or two on any other bar. Example: open
    * 10.00, close 9.80, high 10.05, low 9.00 gives body 0.20, upper ratio 0.05/1.05 ≈ 0.05 and
    * lower shadow 0.80 > 0.60, so idx + 1 is marked 1 if isLowestLow passes.
    */
   public final void markBuyOnRebound(BarSeries series) {
      for (int idx = this.startIndex; idx < this.barCount - 1; ) {
         float bodyLen = Math.abs(series.bars.get(idx).open - series.bars.get(idx).close);
         float bodyLow = Math.min(series.bars.get(idx).open, series.bars.get(idx).close);
         float bodyHigh = Math.max(series.bars.get(idx).open, series.bars.get(idx).close);
         float totalRange = series.bars.get(idx).high - series.bars.get(idx).low;
         // When high equals low and the body sits at that price, this is 0/0, which is NaN. NaN
         // fails the < 0.2 test, so such a bar is skipped.
         float upperRatio = (series.bars.get(idx).high - bodyHigh) / totalRange;
         if (upperRatio < 0.2) {
            // A bar with open equal to close takes the two-body branch with a body of 0, so any
            // lower shadow above zero meets the length test.
            if (series.bars.get(idx).open > series.bars.get(idx).close) {
               if (bodyLow - series.bars.get(idx).low > bodyLen * 3.0F && this.isLowestLow(idx, 20, series))
                  series.bars.get(idx + 1).status = 1;
            } else if (bodyLow - series.bars.get(idx).low > bodyLen * 2.0F && this.isLowestLow(idx, 20, series))
               series.bars.get(idx + 1).status = 1;
         }

         ++idx;
      }

   }

   /**
    * Sells on the bar after a down bar with a small lower shadow and a long upper shadow at a
    * 20-bar high. The lower shadow must be under 20% of the range, the upper shadow more than
    * twice the body, and isHighestHigh must pass. Example: open 10.00, close 9.90, high 10.50, low
    * 9.85 gives a lower ratio of 0.05/0.65 ≈ 0.08 and an upper shadow of 0.50 > 0.20.
    */
   public final void markSellOnFallBelow(BarSeries series) {
      for (int idx = this.startIndex; idx < this.barCount - 1; ) {
         float bodyLen = Math.abs(series.bars.get(idx).open - series.bars.get(idx).close);
         float bodyHigh = Math.max(series.bars.get(idx).open, series.bars.get(idx).close);
         // Only down bars reach the shadow tests; up bars and bars with open equal to close are
         // skipped.
         if (series.bars.get(idx).open > series.bars.get(idx).close) {
            float totalRange = series.bars.get(idx).high - series.bars.get(idx).low;
            float bodyLow = Math.min(series.bars.get(idx).open, series.bars.get(idx).close);
            float lowerRatio = (bodyLow - series.bars.get(idx).low) / totalRange;
            if (lowerRatio < 0.2 && series.bars.get(idx).high - bodyHigh > bodyLen * 2.0F && this.isHighestHigh(idx, 20, series))
               series.bars.get(idx+1).status = -1;
         }

         ++idx;
      }

   }

   /**
    * Buys on idx + 1 when three things hold. That bar closes up, bar idx's whole body sits below
    * both the previous bar's body and the next bar's open, and either idx or idx - 1 passes the
    * 20-bar low test. The decision reads the very bar it marks, so that bar's own open and close
    * must already be known.
    */
   public final void markBuyOnRise(BarSeries series) {
      for (int idx = this.startIndex; idx < this.barCount - 1; ) {
         if (series.bars.get(idx+1).open < series.bars.get(idx+1).close) {
            float bodyHigh = Math.max(series.bars.get(idx).close, series.bars.get(idx).open);
            if (bodyHigh < Math.min(series.bars.get(idx - 1).close, series.bars.get(idx - 1).open) && bodyHigh < series.bars.get(idx+1).open && (this.isLowestLow(idx, 20, series) || this.isLowestLow(idx - 1, 20, series)))
               series.bars.get(idx+1).status = 1;
         }

         ++idx;
      }

   }

   /**
    * Mirror of markBuyOnRise. It sells idx + 1 when that bar closes down, bar idx's body lies
    * wholly above both the previous body and the next open, and idx or idx - 1 passes the 20-bar
    * high test.
    */
   public final void markSellOnRiseAbove(BarSeries series) {
      for (int idx = this.startIndex; idx < this.barCount - 1; ) {
         if (series.bars.get(idx+1).open > series.bars.get(idx+1).close) {
            float bodyLow = Math.min(series.bars.get(idx).close, series.bars.get(idx).open);
            if (bodyLow > Math.max(series.bars.get(idx - 1).close, series.bars.get(idx - 1).open) && bodyLow > series.bars.get(idx+1).open && (this.isHighestHigh(idx, 20, series) || this.isHighestHigh(idx - 1, 20, series)))
               series.bars.get(idx+1).status = -1;
         }

         ++idx;
      }

   }

   /**
    * Clears marks after an entry bar, then applies one exit rule chosen by signalMode. Mode 1
    * exits on a close under 93% of the entry open, 2 on a close under a prior pivot low, 3 on a
    * close under dif, 4 on a volume drop, 5 on a close over 125%, and 6 when the midpoint stalls.
    * Mode 0 and other values only clear. Entry bars of 300 or more are ignored entirely, including
    * the clearing.
    */
   public void scanFromIndex(BarSeries series, int scanIdx, int signalMode) {
      if (scanIdx >= 300) return;
      // Clear the signals after the entry bar, then apply the exit rule
      int i = scanIdx;
      // The index is raised before each reset, so bars scanIdx + 1 through barCount - 1 are
      // cleared, including the last bar. The entry bar keeps its status, and an entry at or past
      // barCount - 1 clears nothing.
      while (i < this.barCount - 1) {
         ++i;
         series.bars.get(i).status = 0;
      }
      switch(signalMode) {
         case 0:
         default:
            break;
         case 1:
            // Each exit rule marks at most one bar and never the last bar, since its loop stops at
            // barCount - 2.
            this.markStopLoss(series, scanIdx);
            break;
         case 2:
            this.markTrailingStop(series, scanIdx);
            break;
         case 3:
            this.markBreakoutExit(series, scanIdx);
            break;
         case 4:
            this.markVolumeSpike(series, scanIdx);
            break;
         case 5:
            this.markTakeProfit(series, scanIdx);
            break;
         case 6:
            this.markPlateauBreak(series, scanIdx);
      }

   }

   /**
    * Marks the first bar after startIdx that closes below 93% of the entry bar's open, then stops.
    * Example: an open of 10.00 gives 9.30, so a close of 9.29 is the exit while 9.30 is not.
    */
   public final void markStopLoss(BarSeries series, int startIdx) {
      float stopPrice = series.bars.get(startIdx).open * 0.93F;
      int i = startIdx + 1;
      while(i < this.barCount - 1) {
         if (series.bars.get(i).close < (double)stopPrice) {
            series.bars.get(i).status = -1;
            break;
         }
         ++i;
      }

   }

   /**
    * Exits on the first close after entry under a support low. The support starts as the entry
    * bar's low and is replaced by the nearest earlier pivot low that sits below it, found by
    * walking back from startIdx - 1.
    */
   public final void markTrailingStop(BarSeries series, int startIdx) {
      float trailLowest = series.bars.get(startIdx).low;

      int i;
      // Candidate pivot p = i - 5 runs from startIdx - 6 down to bar 6. Its low must be below the
      // next bar's low, no higher than the previous bar's, pass isLocalLowest over 4 bars each
      // side, and be under the entry low. The first hit ends the search, so the nearest qualifying
      // pivot wins; with none, the entry low remains.
      for(i = startIdx - 1; i > 10; --i) {
         if (series.bars.get(i - 5).low < series.bars.get(i - 5 + 1).low && series.bars.get(i - 5).low <= series.bars.get(i - 5 - 1).low && isLocalLowest(i - 5, 5, 5, series) && series.bars.get(i - 5).low < trailLowest) {
            trailLowest = series.bars.get(i - 5).low;
            break;
         }
      }

      i = startIdx + 1;
      // Same one-shot forward scan as markStopLoss, with the support low as the level.
      while(i < this.barCount - 1) {
         if (series.bars.get(i).close < (double)trailLowest) {
            series.bars.get(i).status = -1;
            break;
         }
         ++i;
      }

   }


   /**
    * If the entry bar closed above its dif value, it exits on the first later bar whose close
    * falls below that bar's own dif. Otherwise, with the close at or below dif, it hands over to
    * markStopLoss.
    */
   public final void markBreakoutExit(BarSeries series, int startIdx) {
      if (series.bars.get(startIdx).close > series.bars.get(startIdx).dif) {
         int i = startIdx + 1;
         while(i < this.barCount - 1) {
            if (series.bars.get(i).close < series.bars.get(i).dif) {
               series.bars.get(i).status = -1;
               break;
            }
            ++i;
         }
      } else {
         this.markStopLoss(series, startIdx);
      }

   }

   /**
    * Exits on the first bar after entry that closes over 5% below the previous close on volume
    * above 1.3 times the mean of the 60 bars before it. Example: a previous close of 10.00 and a
    * close of 9.40 is -6%; with a 1,000,000 mean the bar needs more than 1,300,000. Every tested
    * bar reads 60 bars back, so bars before bar 60 are not tested.
    */
   public final void markVolumeSpike(BarSeries series, int startIdx) {
      // The start depends on both the entry bar and the 60-bar history. Example: an entry at 100
      // starts the scan at 101, while an entry at 20 starts it at 60.
      for (int idx = Math.max(startIdx + 1, 60); idx < this.barCount - 1; ++idx) {
         float priceChangeRatio = (series.bars.get(idx).close - series.bars.get(idx - 1).close) / series.bars.get(idx - 1).close;
         if (priceChangeRatio < -0.05) {
            float volumeMa60 = 0.0F;
            // The sum is kept in float and covers bars idx - 60 through idx - 1, leaving out the
            // tested bar. It is built only after a drop of more than 5%, so other bars skip the 60
            // reads.
            for(int j = 1; j <= 60; ++j)
               volumeMa60 += series.bars.get(idx - j).volume;
            double avgVolume = volumeMa60 / 60.0;
            if (series.bars.get(idx).volume > avgVolume * 1.3) {
               series.bars.get(idx).status = -1;
               break;
            }
         }
      }
   }

   /**
    * Marks the first bar after entry that closes above 125% of the entry open. Example: an open of
    * 8.00 gives 10.00, so a close of 10.01 exits and 10.00 does not.
    */
   public final void markTakeProfit(BarSeries series, int startIdx) {
      float targetPrice = series.bars.get(startIdx).open * 1.25F;
      int i = startIdx + 1;
      while(i < this.barCount - 1) {
         if (series.bars.get(i).close > targetPrice) {
            series.bars.get(i).status = -1;
            break;
         }
         ++i;
      }

   }

   /**
    * Tracks the highest body midpoint since entry, starting from the entry open. It exits on the
    * first bar whose midpoint fails to set a new high, once that high is more than 10% over the
    * entry open. Example: open 10.00 and midpoints 10.50, 11.20, 11.10; the third bar does not
    * beat 11.20, and (11.20 - 10.00) / 10.00 = 12% > 10%, so that bar is marked.
    */
   public final void markPlateauBreak(BarSeries series, int startIdx) {
      float openPrice = series.bars.get(startIdx).open;
      float plateauHigh = openPrice;
      for (int idx = startIdx + 1; idx < this.barCount - 1; ++idx) {
         // This equals (open + close) / 2. A midpoint equal to the current high counts as no new
         // high and goes to the exit test.
         float midPrice = (series.bars.get(idx).close - series.bars.get(idx).open) / 2.0F + series.bars.get(idx).open;
         if (midPrice > plateauHigh) {
            plateauHigh = midPrice;
         } else if ((plateauHigh - openPrice) / openPrice > 0.1) {
            series.bars.get(idx).status = -1;
            break;
         }
      }
   }

   /**
    * Selects by config.endIndex: 1 or 2 run markCrossAboveSignal, 3 or 4 markCrossBelowSignal, 5
    * markDivergenceBuy and 6 markDivergenceSell. Other values leave the series unchanged, and case
    * 6 falling into default only reaches a break.
    */
   public final void dispatchCrossRule(BarSeries series, IndicatorConfig config) {
      switch (config.endIndex) {
         case 1:
         case 2:
            markCrossAboveSignal(series);
            break;
         case 3:
         case 4:
            markCrossBelowSignal(series);
            break;
         case 5:
            markDivergenceBuy(series);
            break;
         case 6:
            markDivergenceSell(series);
         default:
            break;
      }
   }

   /**
    * Both crosses mark the next bar only when amplitude minus ma10 widened from the previous
    * bar.
    */
   public final void markCrossAboveSignal(BarSeries series) {
      // A bar whose close crosses above amplitude is never tested for the ma10 sell, because the
      // sell is an else branch. All comparisons are strict, so a previous close equal to the line
      // is not a cross.
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).close > series.bars.get(idx).amplitude &&
                 series.bars.get(idx - 1).close < series.bars.get(idx - 1).amplitude) {
            if (series.bars.get(idx).amplitude - series.bars.get(idx).ma10 >
                    series.bars.get(idx - 1).amplitude - series.bars.get(idx - 1).ma10) {
               series.bars.get(idx + 1).status = 1;
            }
         } else if (series.bars.get(idx).close < series.bars.get(idx).ma10 &&
                 series.bars.get(idx - 1).close > series.bars.get(idx - 1).ma10) {
            if (series.bars.get(idx).amplitude - series.bars.get(idx).ma10 >
                    series.bars.get(idx - 1).amplitude - series.bars.get(idx - 1).ma10) {
               series.bars.get(idx + 1).status = -1;
            }
         }
      }
   }

   /**
    * Buy marks the bar after close crosses above ma5, and sell marks the bar after it crosses
    * below. Both tests are strict, so a close exactly on ma5 on either bar is no cross.
    */
   public final void markCrossBelowSignal(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).close > series.bars.get(idx).ma5 &&
                 series.bars.get(idx - 1).close < series.bars.get(idx - 1).ma5) {
            series.bars.get(idx + 1).status = 1;
         } else if (series.bars.get(idx).close < series.bars.get(idx).ma5 &&
                 series.bars.get(idx - 1).close > series.bars.get(idx - 1).ma5) {
            series.bars.get(idx + 1).status = -1;
         }
      }
   }

   /**
    * Collects upward crosses of close over ma5. Between two crosses at least 5 bars apart, it
    * needs no body outside ma10..amplitude, at least 3 bodies dipping below ma5, and at least
    * 3 bars right before the first cross with the body low not above ma5. The later cross bar
    * itself is marked.
    */
   public final void markDivergenceBuy(BarSeries series) {
      // Indices are added in scan order, so the vector is ascending and each pair taken below is
      // two consecutive upward crosses.
      Vector<Integer> crossAbove = new Vector<>();
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).close > series.bars.get(idx).ma5 &&
                 series.bars.get(idx - 1).close < series.bars.get(idx - 1).ma5) {
            crossAbove.addElement(new Integer(idx));
         }
      }
      int size = crossAbove.size();
      for (int idx = 1; idx < size; idx++) {
         int start = crossAbove.elementAt(idx - 1);
         int end = crossAbove.elementAt(idx);
         // The later cross must be at least 5 bars after the earlier one. Example: crosses at 200
         // and 205 qualify, while 200 and 204 do not.
         if (end - start > 4) {
            int count4 = 0;
            int countMa5Below = 0;
            boolean hasBreach = false;
            // Count band breaches and bodies dipping below ma5
            for (int i = start; i < end; i++) {
               float dayHigh = Math.max(series.bars.get(i).close, series.bars.get(i).open);
               float dayLow = Math.min(series.bars.get(i).close, series.bars.get(i).open);
               if (dayLow < series.bars.get(i).ma10 || dayHigh > series.bars.get(i).amplitude) {
                  hasBreach = true;
               }
               if (dayLow < series.bars.get(i).ma5) {
                  countMa5Below++;
               }
            }
            // Look back
            for (int i = start - 1; i > 0; i--) {
               if (Math.min(series.bars.get(i).close, series.bars.get(i).open) > series.bars.get(i).ma5) {
                  break;
               }
               count4++;
            }
            if (!hasBreach && countMa5Below >= 3 && count4 >= 3) {
               series.bars.get(end).status = 1;
            }
         }
      }
   }

   /**
    * Mirror of markDivergenceBuy for downward crosses of close under ma5. A span of at least 5
    * bars with no body outside ma10..amplitude and at least 3 bodies whose top is above ma5 marks
    * the later cross bar with -1.
    */
   public final void markDivergenceSell(BarSeries series) {
      Vector<Integer> crossBelow = new Vector<>();
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).close < series.bars.get(idx).ma5 &&
                 series.bars.get(idx - 1).close > series.bars.get(idx - 1).ma5) {
            crossBelow.addElement(new Integer(idx));
         }
      }
      int size = crossBelow.size();
      for (int idx = 1; idx < size; idx++) {
         int start = crossBelow.elementAt(idx - 1);
         int end = crossBelow.elementAt(idx);
         if (end - start > 4) {
            int countMa5Above = 0;
            boolean hasBreach = false;
            for (int i = start; i < end; i++) {
               float dayHigh = Math.max(series.bars.get(i).close, series.bars.get(i).open);
               float dayLow = Math.min(series.bars.get(i).close, series.bars.get(i).open);
               if (dayLow < series.bars.get(i).ma10 || dayHigh > series.bars.get(i).amplitude) {
                  hasBreach = true;
               }
               if (dayHigh > series.bars.get(i).ma5) {
                  countMa5Above++;
               }
            }
            for (int i = start - 1; i > 0; i--) {
               if (Math.max(series.bars.get(i).close, series.bars.get(i).open) <= series.bars.get(i).ma5) {
                  break;
               }
            }
            if (!hasBreach && countMa5Above >= 3) {
               series.bars.get(end).status = -1;
            }
         }
      }
   }

   /**
    * Selects by config.endIndex: 1 to 3 run markSignalCrossZero, 4 markCrossRepeat, 5
    * markThresholdCross and 6 markTwoLineCross. Any other value marks nothing.
    */
   public final void dispatchSignalRule(BarSeries series, IndicatorConfig config) {
      switch (config.endIndex) {
         case 1:
         case 2:
         case 3:
            markSignalCrossZero(series);
            break;
         case 4:
            markCrossRepeat(series);
            break;
         case 5:
            markThresholdCross(series);
            break;
         case 6:
            markTwoLineCross(series);
         default:
            break;
      }
   }

   /**
    * Compares turnoverRate with close. turnoverRate moving from below to above close sells the
    * next bar, and moving from above to below buys it; equal values on either bar are no cross.
    */
   public final void markSignalCrossZero(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).turnoverRate > series.bars.get(idx).close &&
                 series.bars.get(idx - 1).turnoverRate < series.bars.get(idx - 1).close) {
            series.bars.get(idx + 1).status = -1;
         } else if (series.bars.get(idx).turnoverRate < series.bars.get(idx).close &&
                 series.bars.get(idx - 1).turnoverRate > series.bars.get(idx - 1).close) {
            series.bars.get(idx + 1).status = 1;
         }
      }
   }

   /**
    * Signals the bar after turnoverRate flips side against close. consecutiveCount counts bars
    * that stayed on one side since the last crossing bar, which itself counts 0, and lastSignal
    * holds the last mark this scan wrote. A flip after a run of 4 or more is marked only when the
    * last step of turnoverRate exceeds 1.5 times the step right after the crossing bar, and only
    * when the previous mark went the other way.
    */
   public final void markCrossRepeat(BarSeries series) {
      // The count starts at 0 at startIndex whatever came before it, so the first run is measured
      // from there.
      int consecutiveCount = 0;
      int lastSignal = 0;
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).turnoverRate > series.bars.get(idx).close) {
            if (series.bars.get(idx - 1).turnoverRate < series.bars.get(idx - 1).close) {
               consecutiveCount = 0;
            } else {
               consecutiveCount++;
            }
            if (series.bars.get(idx + 1).turnoverRate < series.bars.get(idx + 1).close) {
               if (consecutiveCount >= 4) {
                  // With the crossing bar at s = idx - consecutiveCount, this is the step from s
                  // to s + 1. Example: with a count of 5 and a first step of 0.2, the bar is 0.3,
                  // so a last step of 0.4 passes and 0.25 does not.
                  float sma4 = series.bars.get(idx - consecutiveCount + 1).turnoverRate -
                          series.bars.get(idx - consecutiveCount).turnoverRate;
                  // continue skips both the mark and the update of lastSignal. Runs shorter than 4
                  // bars bypass this test and the lastSignal check.
                  if (!(Math.abs(series.bars.get(idx).turnoverRate - series.bars.get(idx - 1).turnoverRate) > Math.abs(sma4 * 1.5f)) || lastSignal == 1) {
                     continue;
                  }
               }
               series.bars.get(idx + 1).status = 1;
               lastSignal = 1;
            }
         } else if (series.bars.get(idx).turnoverRate < series.bars.get(idx).close) {
            if (series.bars.get(idx - 1).turnoverRate > series.bars.get(idx - 1).close) {
               consecutiveCount = 0;
            } else {
               consecutiveCount++;
            }
            if (series.bars.get(idx + 1).turnoverRate > series.bars.get(idx + 1).close) {
               if (consecutiveCount >= 4) {
                  float sma4 = series.bars.get(idx - consecutiveCount + 1).turnoverRate -
                          series.bars.get(idx - consecutiveCount).turnoverRate;
                  if (!(Math.abs(series.bars.get(idx).turnoverRate - series.bars.get(idx - 1).turnoverRate) > Math.abs(sma4 * 1.5f)) || lastSignal == -1) {
                     continue;
                  }
               }
               series.bars.get(idx + 1).status = -1;
               lastSignal = -1;
            }
         }
      }
   }

   /**
    * Same turnoverRate-against-close crosses as markSignalCrossZero, but tested only on bars whose
    * volumeRatio is above 25.
    */
   public final void markThresholdCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).volumeRatio > 25.0f) {
            if (series.bars.get(idx).turnoverRate > series.bars.get(idx).close && series.bars.get(idx - 1).turnoverRate < series.bars.get(idx - 1).close) {
               series.bars.get(idx + 1).status = -1;
            } else if (series.bars.get(idx).turnoverRate < series.bars.get(idx).close && series.bars.get(idx - 1).turnoverRate > series.bars.get(idx - 1).close) {
               series.bars.get(idx + 1).status = 1;
            }
         }
      }
   }

   /**
    * Sells on turnoverRate crossing above close; otherwise it buys when jValue crosses above
    * macdSignal, and both mark the next bar. When both happen on one bar, only the sell is
    * written.
    */
   public final void markTwoLineCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).turnoverRate > series.bars.get(idx).close && series.bars.get(idx - 1).turnoverRate < series.bars.get(idx - 1).close) {
            series.bars.get(idx + 1).status = -1;
         } else if (series.bars.get(idx).jValue > series.bars.get(idx).macdSignal && series.bars.get(idx - 1).jValue < series.bars.get(idx - 1).macdSignal) {
            series.bars.get(idx + 1).status = 1;
         }
      }
   }

   /**
    * Selects by config.endIndex: 1 or 2 run markLineCross, 3 markZeroCross, 4 markMacdCross, 5
    * markExtremeMomentum and 6 markPeakVolumeBuy. Other values mark nothing.
    */
   public final void dispatchLineRule(BarSeries series, IndicatorConfig config) {
      switch (config.endIndex) {
         case 1:
         case 2:
            markLineCross(series);
            break;
         case 3:
            markZeroCross(series);
            break;
         case 4:
            markMacdCross(series);
            break;
         case 5:
            markExtremeMomentum(series);
            break;
         case 6:
            markPeakVolumeBuy(series);
            break;
         default:
            break;
      }
   }

   /**
    * A jValue cross of macdSignal marks the crossing bar itself, not the next one as the bar-shape
    * rules do.
    */
   public final void markLineCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).jValue > series.bars.get(idx).macdSignal && series.bars.get(idx - 1).jValue < series.bars.get(idx - 1).macdSignal) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).jValue < series.bars.get(idx).macdSignal && series.bars.get(idx - 1).jValue > series.bars.get(idx - 1).macdSignal) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * Signs are strict on both bars, so a jValue of exactly 0 on either bar is no cross. A move of
    * -1, 0, 1 produces no mark.
    */
   public final void markZeroCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).jValue > 0.0 && series.bars.get(idx - 1).jValue < 0.0) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).jValue < 0.0 && series.bars.get(idx - 1).jValue > 0.0) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * Copies jValue of every bar, including those before startIndex, so markSeriesPeaks can read
    * the neighbours and the earlier windows. Both peaks and troughs are processed.
    */
   public final void markMacdCross(BarSeries series) {
      float[] biasValues = new float[barCount];
      for (int idx = 0; idx < barCount; idx++) {
         biasValues[idx] = series.bars.get(idx).jValue;
      }
      markSeriesPeaks(series, biasValues, true, true);
   }

   /**
    * Entry point. It resets barCount and startIndex on every call, so both follow the series
    * passed in. config.startIndex chooses the family: 0 exit rules, 1 price-line crosses, 2 jValue
    * rules, 3 rsi6, 4 plusDi/minusDi, 5 turnoverRate, 6 ma5/amplitude, 7 moving-average rules and
    * 8 bar-shape patterns. config.endIndex chooses within it.
    */
   public void applyRule(BarSeries series, IndicatorConfig config) {
      barCount = series.bars.size();
      startIndex = 150;
      switch (config.startIndex) {
         case 0:
            // Family 0 needs pivotIndex above 0; a pivotIndex of 0 runs no exit rule and clears
            // nothing.
            if (config.pivotIndex > 0) {
               scanFromIndex(series, config.pivotIndex, config.endIndex);
            }
            break;
         case 1:
            dispatchPriceRule(series, config);
            break;
         case 2:
            dispatchLineRule(series, config);
            break;
         case 3:
            dispatchSpreadRule(series, config);
            break;
         case 4:
            dispatchTrendRule(series, config);
            break;
         case 5:
            dispatchSignalRule(series, config);
            break;
         case 6:
            dispatchCrossRule(series, config);
            break;
         case 7:
            dispatchOscillatorRule(series, config);
            break;
         case 8:
            dispatchPivotRule(series, config);
            break;
         default:
            break;
      }
   }

   /**
    * Reads the MACD histogram (macdHistogram); a value of exactly 0 goes to the trough branch.
    * Either extreme must hold against the 25 prior bars.
    */
   public final void markExtremeMomentum(BarSeries series) {
      // A peak needs bar idx above bar idx - 1 and above bar idx + 1, and a trough needs the
      // reverse. Ties with any of the 25 earlier bars still pass, and the mark goes on idx + 1.
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         double currMom = series.bars.get(idx).macdHistogram;
         float prevMom = series.bars.get(idx).macdHistogram;
         float prevMom2 = series.bars.get(idx - 1).macdHistogram;
         if (currMom > 0.0) {
            if (prevMom > prevMom2 && series.bars.get(idx).macdHistogram > series.bars.get(idx + 1).macdHistogram) {
               boolean isHighest = true;
               for (int i = 1; i < 26; i++) {
                  if (series.bars.get(idx).macdHistogram < series.bars.get(idx - i).macdHistogram) {
                     isHighest = false;
                     break;
                  }
               }
               if (isHighest) {
                  series.bars.get(idx + 1).status = -1;
               }
            }
         } else if (prevMom < prevMom2 && series.bars.get(idx).macdHistogram < series.bars.get(idx + 1).macdHistogram) {
            boolean isLowest = true;
            for (int i = 1; i < 26; i++) {
               if (series.bars.get(idx).macdHistogram > series.bars.get(idx - i).macdHistogram) {
                  isLowest = false;
                  break;
               }
            }
            if (isLowest) {
               series.bars.get(idx + 1).status = 1;
            }
         }
      }
   }

   /**
    * Returns the highest high over bar idx and the lookback bars before it, lookback + 1 bars in
    * all. Example: a lookback of 20 at idx 200 reads bars 180 to 200, and a lookback of 0 returns
    * bar idx's own high.
    */
   public final float maxHighOverWindow(int idx, int lookback, BarSeries series) {
      float maxHigh = series.bars.get(idx).high;
      for (int j = 1; j <= lookback; j++) {
         maxHigh = Math.max(maxHigh, series.bars.get(idx - j).high);
      }
      return maxHigh;
   }
   /**
    * Same window as maxHighOverWindow, but returns the lowest low. markPivotBuy calls it with 20,
    * so it reads bars idx - 20 to idx.
    */
   public final float minLowOverWindow(int idx, int lookback, BarSeries series) {
      float minLow = series.bars.get(idx).low;
      for (int j = 1; j <= lookback; j++)
         minLow = Math.min(minLow, series.bars.get(idx - j).low);
      return minLow;
   }

   /**
    * Uses strict MACD histogram peaks above 0 and troughs below 0. Consecutive extremes fewer than 6
    * bars apart are skipped.
    */
   public final void markPeakVolumeBuy(BarSeries mergedLines) {
      Vector<Integer> peaksHigh = new Vector<>();
      Vector<Integer> troughsLow = new Vector<>();
      // Extremes are found only among bars startIndex to barCount - 2, and each list comes out
      // ascending.
      for (int i=startIndex ;i<barCount - 1;i++){
         if (mergedLines.bars.get(i).macdHistogram>0&&mergedLines.bars.get(i).macdHistogram>mergedLines.bars.get(i-1).macdHistogram&&
                 mergedLines.bars.get(i).macdHistogram>mergedLines.bars.get(i+1).macdHistogram) {
            peaksHigh.addElement(new Integer(i));
         }
         if (mergedLines.bars.get(i).macdHistogram<0&&mergedLines.bars.get(i).macdHistogram<(mergedLines.bars.get(i-1)).macdHistogram&&
                 mergedLines.bars.get(i).macdHistogram<(mergedLines.bars.get(i+1)).macdHistogram) {
            troughsLow.addElement(new Integer(i));
         }

      }
      int size=peaksHigh.size();
      for (int idx = 1;idx< size;idx++){
         int prevPeakIdx=peaksHigh.elementAt(idx-1);
         int currPeakIdx=peaksHigh.elementAt(idx);
         if (currPeakIdx-prevPeakIdx<6) continue;
         // A later, lower histogram peak sells when its close is above the highest body top among
         // the earlier peak's close and the 4 bars before it. Example: peaks at 160 and 170
         // compare bars 156 to 160 against the close of bar 170.
         if (mergedLines.bars.get(currPeakIdx).macdHistogram <mergedLines.bars.get(prevPeakIdx).macdHistogram){
            float prevWindowMax = mergedLines.bars.get(prevPeakIdx).close;
            float currClose = mergedLines.bars.get(currPeakIdx).close;
            for (int j = prevPeakIdx - 4; j < prevPeakIdx; ++j) { // 往回五天的极值
               float candleHigh = Math.max(mergedLines.bars.get(j).close, mergedLines.bars.get(j).open);
               prevWindowMax = Math.max(prevWindowMax, candleHigh);
            }
            // The mark goes after the last of the 4 bars before the current peak whose body top
            // exceeds the current close. With none, it goes on the bar after the peak. Example:
            // peak at 170 with bar 168 the last such bar puts the mark on 169.
            int idxTemp = currPeakIdx;
            for (int j = currPeakIdx - 4; j < currPeakIdx; ++j) {
               float candleHigh = Math.max(mergedLines.bars.get(j).close, mergedLines.bars.get(j).open);
               if (candleHigh > currClose) {
                  idxTemp = j;
               }
            }
            if (currClose > prevWindowMax) {
               mergedLines.bars.get(idxTemp + 1).status = -1;
            }
         }
      }
      int size2=troughsLow.size();
      for (int idx = 1;idx< size2;idx++){
         int prevTroughIdx=troughsLow.elementAt(idx-1);
         int currTroughIdx=troughsLow.elementAt(idx);
         if (currTroughIdx-prevTroughIdx<6) continue;
         // A later trough with a higher histogram and a close under the earlier five-bar body low
         // gives a buy.
         if (mergedLines.bars.get(currTroughIdx).macdHistogram > mergedLines.bars.get(prevTroughIdx).macdHistogram) {
            float prevWindowMin = mergedLines.bars.get(prevTroughIdx).close;
            float currClose = mergedLines.bars.get(currTroughIdx).close;
            for (int j = prevTroughIdx - 4; j < prevTroughIdx; ++j) { // 往回五天的极值
               float candleLow = Math.min(mergedLines.bars.get(j).close, mergedLines.bars.get(j).open);
               prevWindowMin = Math.min(prevWindowMin, candleLow);
            }
            // The mark goes after the last of the 4 bars before the current trough whose body
            // bottom is below the current close. With none, it goes on the bar after the trough.
            int idxTemp = currTroughIdx;
            for (int j = currTroughIdx - 4; j < currTroughIdx; ++j) {
               float candleLow = Math.min(mergedLines.bars.get(j).close, mergedLines.bars.get(j).open);
               if (candleLow < currClose) {
                  idxTemp = j;
               }
            }
            if (prevWindowMin > currClose) {
               mergedLines.bars.get(idxTemp + 1).status = 1;
            }
         }
      }
   }

   /**
    * Each rule here marks the crossing bar itself. config.endIndex 1 crosses close with dea, 2
    * close with macd, 3 close with kValue, 4 dif with dea, 5 dea with macd and 6 dea with kValue.
    */
   public final void dispatchPriceRule(BarSeries series, IndicatorConfig config) {
      switch (config.endIndex) {
         case 1:
            markPriceAboveThreshold(series);
            break;
         case 2:
            markCloseCrossLine(series);
            break;
         case 3:
            markCloseCrossMa(series);
            break;
         case 4:
            markIndicatorCross(series);
            break;
         case 5:
            markLineDiffCross(series);
            break;
         case 6:
            markMaCross(series);
         default:
            break;
      }
   }

   /**
    * Returns true when bar pos's low is no higher than the lows of up to lookback - 1 bars before
    * it and up to lookahead - 1 bars after it; ties count as lowest. The look-back stops before
    * bar 0 and the look-ahead before the last bar, so near either end fewer bars are compared.
    */
   public final boolean isLocalLowest(int pos, int lookback, int lookahead, BarSeries series) {
      boolean isLowest = true;
      boolean noLowerBehind = true;

      for (int i = 1; i < lookback; ++i) {
         // Reaching the start of the series ends the look-back
         if (pos - i <= 0) {
            break;
         }
         if (series.bars.get(pos).low > series.bars.get(pos - i).low) {
            noLowerBehind = false;
            break;
         }
      }

      // The look-ahead runs only when the look-back passed. isLowest starts true, so the final AND
      // gives the combined result.
      if (noLowerBehind) {
         for (int i = 1; i < lookahead; ++i) {
            if (i + pos >= this.barCount - 1) {
               break;
            }
            if (series.bars.get(pos).low > series.bars.get(pos + i).low) {
               isLowest = false;
               break;
            }
         }
      }

      return isLowest && noLowerBehind;
   }

   /**
    * Close crossing dea upward marks the crossing bar 1, and crossing downward marks it -1.
    * Comparisons are strict on both bars.
    */
   public final void markPriceAboveThreshold(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).close > series.bars.get(idx).dea &&
                 series.bars.get(idx - 1).close < series.bars.get(idx - 1).dea) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).close < series.bars.get(idx).dea &&
                 series.bars.get(idx - 1).close > series.bars.get(idx - 1).dea) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * Checks bar idx's high against the lookback - 1 bars before it (19 for 20), and ties pass. The
    * caller must keep idx - lookback + 1 at or above 0.
    */
   public final boolean isHighestHigh(int idx, int lookback, BarSeries series) {
      boolean isHighest = true;
      for (int i = 1; i < lookback; i++) {
         if (series.bars.get(idx).high < series.bars.get(idx - i).high) {
            isHighest = false;
            break;
         }
      }
      return isHighest;
   }

   /**
    * Close crossing macd upward marks the crossing bar 1, and crossing downward marks it -1.
    */
   public final void markCloseCrossLine(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).close > series.bars.get(idx).macd &&
                 series.bars.get(idx - 1).close < series.bars.get(idx - 1).macd) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).close < series.bars.get(idx).macd &&
                 series.bars.get(idx - 1).close > series.bars.get(idx - 1).macd) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * Mirror of isHighestHigh for lows. It compares lookback - 1 earlier bars, and a low equal to
    * an earlier one still passes.
    */
   public final boolean isLowestLow(int idx, int lookback, BarSeries series) {
      boolean isLowest = true;
      for (int i = 1; i < lookback; i++) {
         if (series.bars.get(idx).low > series.bars.get(idx - i).low) {
            isLowest = false;
            break;
         }
      }
      return isLowest;
   }

   /**
    * Close crossing kValue upward marks the crossing bar 1, and crossing downward marks it -1.
    */
   public final void markCloseCrossMa(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).close > series.bars.get(idx).kValue &&
                 series.bars.get(idx - 1).close < series.bars.get(idx - 1).kValue) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).close < series.bars.get(idx).kValue &&
                 series.bars.get(idx - 1).close > series.bars.get(idx - 1).kValue) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * Pairs consecutive local maxima and consecutive local minima of values that are at least 6
    * bars apart. Each extreme is strict against both neighbours and is tested from startIndex to
    * barCount - 2. A lower later peak whose close is above the earlier five-bar body top sells. A
    * higher later trough whose close is under the earlier five-bar body bottom buys. The flags
    * pick which sides run, and unlike markPeakVolumeBuy, no sign of the values is required.
    */
   public final void markSeriesPeaks(BarSeries series, float[] values, boolean showPeaks, boolean showTroughs) {
      Vector<Integer> peaks = new Vector<>();
      Vector<Integer> troughs = new Vector<>();

      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (values[idx] > values[idx - 1] && values[idx] > values[idx + 1]) {
            peaks.addElement(new Integer(idx));
         }
         if (values[idx] < values[idx - 1] && values[idx] < values[idx + 1]) {
            troughs.addElement(new Integer(idx));
         }
      }

      if (showPeaks) {
         int size = peaks.size();
         for (int idx = 1; idx < size; idx++) {
            int startIdx = (Integer) peaks.elementAt(idx - 1);
            int curIdx = (Integer) peaks.elementAt(idx);
            if (curIdx - startIdx >= 6 && values[curIdx] < values[startIdx]) {
               int j;

               float prevWindowMax = series.bars.get(startIdx).close;
               float currClose = series.bars.get(curIdx).close;

               // The window is the earlier peak's close plus the body tops of the 4 bars before
               // it. Example: a peak at 180 reads bars 176 to 180.
               for (j = startIdx - 4; j < startIdx; j++) {
                  float candleHigh = Math.max(series.bars.get(j).close, series.bars.get(j).open);
                  prevWindowMax = Math.max(prevWindowMax, candleHigh);
               }

               // The sell goes after the last of the 4 bars before the later peak whose body top
               // exceeds its close, or after the peak itself when there is none.
               int idxTemp = curIdx;
               for (j = curIdx - 4; j < curIdx; j++) {
                  float candleHigh = Math.max(series.bars.get(j).close, series.bars.get(j).open);
                  if (candleHigh > currClose) {
                     idxTemp = j;
                  }
               }

               if (currClose > prevWindowMax) {
                  series.bars.get(idxTemp + 1).status = -1;
               }
            }
         }
      }

      if (showTroughs) {
         int size2 = troughs.size();
         for (int i = 1; i < size2; i++) {
            int startIdx = (Integer) troughs.elementAt(i - 1);
            int curIdx = (Integer) troughs.elementAt(i);
            if (curIdx - startIdx >= 6 && values[curIdx] > values[startIdx]) {
               int j;

               float prevWindowMin = series.bars.get(startIdx).close;
               float currClose = series.bars.get(curIdx).close;

               for (j = startIdx - 4; j < startIdx; j++) {
                  float candleLow = Math.min(series.bars.get(j).close, series.bars.get(j).open);
                  prevWindowMin = Math.min(prevWindowMin, candleLow);
               }

               // The buy goes after the last of the 4 bars before the later trough whose body
               // bottom is under its close, or after the trough itself when there is none.
               int idxTemp = curIdx;
               for (j = curIdx - 4; j < curIdx; j++) {
                  float candleLow = Math.min(series.bars.get(j).close, series.bars.get(j).open);
                  if (candleLow < currClose) {
                     idxTemp = j;
                  }
               }

               if (prevWindowMin > currClose) {
                  series.bars.get(idxTemp + 1).status = 1;
               }
            }
         }
      }
   }

   /**
    * dif crossing dea upward marks the crossing bar 1, and crossing downward marks it -1.
    */
   public final void markIndicatorCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).dif > series.bars.get(idx).dea &&
                 series.bars.get(idx - 1).dif < series.bars.get(idx - 1).dea) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).dif < series.bars.get(idx).dea &&
                 series.bars.get(idx - 1).dif > series.bars.get(idx - 1).dea) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * Selects by config.endIndex: 1 ma60 turning points, 2 ma20 against ma60 crosses, 3 ma60
    * through 80 or 20, 4 ma120 through 100 or 10, 5 ma60 peaks only and 6 ma20 troughs only.
    */
   public final void dispatchOscillatorRule(BarSeries series, IndicatorConfig config) {
      switch (config.endIndex) {
         case 1:
            markRunUp(series);
            break;
         case 2:
            markOscillatorCross(series);
            break;
         case 3:
            markBandCross(series);
            break;
         case 4:
            markRsiBandCross(series);
            break;
         case 5:
            markStochCross(series);
            break;
         case 6:
            markCciCross(series);
         default:
            break;
      }
   }

   /**
    * dea crossing macd upward marks the crossing bar 1, and crossing downward marks it -1.
    */
   public final void markLineDiffCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).dea > series.bars.get(idx).macd &&
                 series.bars.get(idx - 1).dea < series.bars.get(idx - 1).macd) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).dea < series.bars.get(idx).macd &&
                 series.bars.get(idx - 1).dea > series.bars.get(idx - 1).macd) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * Buys the bar after ma60 makes a strict local minimum at idx and sells the bar after a strict
    * local maximum. It reads ma60 of idx + 1, so a turn is known only once the next bar exists.
    */
   public final void markRunUp(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).ma60 < series.bars.get(idx + 1).ma60 &&
                 series.bars.get(idx).ma60 < series.bars.get(idx - 1).ma60) {
            series.bars.get(idx + 1).status = 1;
         } else if (series.bars.get(idx).ma60 > series.bars.get(idx + 1).ma60 &&
                 series.bars.get(idx).ma60 > series.bars.get(idx - 1).ma60) {
            series.bars.get(idx + 1).status = -1;
         }
      }
   }

   /**
    * dea crossing kValue upward marks the crossing bar 1, and crossing downward marks it -1.
    */
   public final void markMaCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).dea > series.bars.get(idx).kValue &&
                 series.bars.get(idx - 1).dea < series.bars.get(idx - 1).kValue) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).dea < series.bars.get(idx).kValue &&
                 series.bars.get(idx - 1).dea > series.bars.get(idx - 1).kValue) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * ma20 crossing above ma60 buys the next bar, and crossing below sells it; ties on either bar
    * are no cross.
    */
   public final void markOscillatorCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).ma20 > series.bars.get(idx).ma60 &&
                 series.bars.get(idx - 1).ma20 < series.bars.get(idx - 1).ma60) {
            series.bars.get(idx + 1).status = 1;
         } else if (series.bars.get(idx).ma20 < series.bars.get(idx).ma60 &&
                 series.bars.get(idx - 1).ma20 > series.bars.get(idx - 1).ma60) {
            series.bars.get(idx + 1).status = -1;
         }
      }
   }

   /**
    * Sells the bar after ma60 drops from above 80 to below 80, and buys after it rises from below
    * 20 to above 20. A value exactly at 80 or 20 on either bar does not count.
    */
   public final void markBandCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx - 1).ma60 > 80.0F) {
            if (series.bars.get(idx).ma60 < 80.0F) {
               series.bars.get(idx + 1).status = -1;
            }
         } else if (series.bars.get(idx - 1).ma60 < 20.0F && series.bars.get(idx).ma60 > 20.0F) {
            series.bars.get(idx + 1).status = 1;
         }
      }
   }

   /**
    * Same band test on ma120 with levels 100 for the sell and 10 for the buy.
    */
   public final void markRsiBandCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx - 1).ma120 > 100.0F) {
            if (series.bars.get(idx).ma120 < 100.0F) {
               series.bars.get(idx + 1).status = -1;
            }
         } else if (series.bars.get(idx - 1).ma120 < 10.0F && series.bars.get(idx).ma120 > 10.0F) {
            series.bars.get(idx + 1).status = 1;
         }
      }
   }

   /**
    * Copies ma60 for every bar and runs only the peak side of markSeriesPeaks, so it can only
    * write sell marks.
    */
   public final void markStochCross(BarSeries series) {
      float[] stochValues = new float[barCount];
      for (int idx = 0; idx < barCount; idx++) {
         stochValues[idx] = series.bars.get(idx).ma60;
      }
      markSeriesPeaks(series, stochValues, true, false);
   }

   /**
    * Copies ma20 and runs only the trough side, so it can only write buy marks.
    */
   public final void markCciCross(BarSeries series) {
      float[] cciValues = new float[barCount];
      for (int idx = 0; idx < barCount; idx++) {
         cciValues[idx] = series.bars.get(idx).ma20;
      }
      markSeriesPeaks(series, cciValues, false, true);
   }

   /**
    * Selects by config.endIndex: 1 markTrendCross, 2 markTrendFilteredCross, 3 or 4
    * markDoubleConfirmCross, 5 markSpreadBreakout and 6 markSpreadReversal.
    */
   public final void dispatchTrendRule(BarSeries series, IndicatorConfig config) {
      switch (config.endIndex) {
         case 1:
            markTrendCross(series);
            break;
         case 2:
            markTrendFilteredCross(series);
            break;
         case 3:
         case 4:
            markDoubleConfirmCross(series);
            break;
         case 5:
            markSpreadBreakout(series);
            break;
         case 6:
            markSpreadReversal(series);
         default:
            break;
      }
   }

   /**
    * plusDi crossing above minusDi marks the crossing bar 1, and crossing below marks it -1.
    */
   public final void markTrendCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).plusDi > series.bars.get(idx).minusDi &&
                 series.bars.get(idx - 1).plusDi < series.bars.get(idx - 1).minusDi) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).plusDi < series.bars.get(idx).minusDi &&
                 series.bars.get(idx - 1).plusDi > series.bars.get(idx - 1).minusDi) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * Same crosses as markTrendCross, tested only on bars whose volumeRatio is above 25.
    */
   public final void markTrendFilteredCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).volumeRatio > 25.0F) {
            if (series.bars.get(idx).plusDi > series.bars.get(idx).minusDi &&
                    series.bars.get(idx - 1).plusDi < series.bars.get(idx - 1).minusDi) {
               series.bars.get(idx).status = 1;
            } else if (series.bars.get(idx).plusDi < series.bars.get(idx).minusDi &&
                    series.bars.get(idx - 1).plusDi > series.bars.get(idx - 1).minusDi) {
               series.bars.get(idx).status = -1;
            }
         }
      }
   }

   /**
    * Needs volumeRatio above 50 and a strict local peak of volumeRatio at idx. With dif rising
    * from idx - 1 and plusDi above minusDi, it sells idx + 1. With dif falling and plusDi below
    * minusDi, it buys idx + 1; any other combination marks nothing.
    */
   public final void markDoubleConfirmCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).volumeRatio > 50.0F &&
                 series.bars.get(idx).volumeRatio > series.bars.get(idx - 1).volumeRatio &&
                 series.bars.get(idx).volumeRatio > series.bars.get(idx + 1).volumeRatio) {
            if (series.bars.get(idx).dif > series.bars.get(idx - 1).dif &&
                    series.bars.get(idx).plusDi > series.bars.get(idx).minusDi) {
               series.bars.get(idx + 1).status = -1;
            } else if (series.bars.get(idx).dif < series.bars.get(idx - 1).dif &&
                    series.bars.get(idx).plusDi < series.bars.get(idx).minusDi) {
               series.bars.get(idx + 1).status = 1;
            }
         }
      }
   }

   /**
    * With spread = plusDi - minusDi, a positive spread with volumeRatio over 50 sells idx + 1 when
    * it beats the highest of the 14 prior spreads and the next bar's. Otherwise, with volumeRatio
    * over 30, it buys when the spread is below the lowest of the 14 prior spreads and the next
    * bar's, and over 20 in size. Example: a spread of -25 with a prior minimum of -22 and a next
    * spread of -23 gives a buy.
    */
   public final void markSpreadBreakout(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).plusDi > series.bars.get(idx).minusDi) {
            if (series.bars.get(idx).volumeRatio > 50.0F) {
               float spread = series.bars.get(idx).plusDi - series.bars.get(idx).minusDi;
               // Highest spread of the previous 14 bars
               float maxSpread = series.bars.get(idx - 1).plusDi - series.bars.get(idx - 1).minusDi;
               // The loop covers idx - 1 to idx - 14, so reading the seed bar again leaves the
               // maximum unchanged.
               for (int i = 1; i < 15; i++) {
                  maxSpread = Math.max(maxSpread, series.bars.get(idx - i).plusDi - series.bars.get(idx - i).minusDi);
               }
               if (spread > maxSpread &&
                       spread > series.bars.get(idx + 1).plusDi - series.bars.get(idx + 1).minusDi) {
                  series.bars.get(idx + 1).status = -1;
               }
            }
         } else if (series.bars.get(idx).volumeRatio > 30.0F) {
            float spread = series.bars.get(idx).plusDi - series.bars.get(idx).minusDi;
            // Lowest spread of the previous 14 bars
            float minSpread = series.bars.get(idx - 1).plusDi - series.bars.get(idx - 1).minusDi;
            for (int i = 1; i < 15; i++) {
               minSpread = Math.min(minSpread, series.bars.get(idx - i).plusDi - series.bars.get(idx - i).minusDi);
            }
            if (spread < minSpread &&
                    spread < series.bars.get(idx + 1).plusDi - series.bars.get(idx + 1).minusDi &&
                    Math.abs(spread) > 20.0F) {
               series.bars.get(idx + 1).status = 1;
            }
         }
      }
   }

   /**
    * Every bar inside either zone marks the next one, so a long stay in a zone gives a run of
    * marks rather than a single one.
    */
   public final void markSpreadReversal(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).plusDi > 50.0F && series.bars.get(idx).minusDi < 10.0F) {
            series.bars.get(idx + 1).status = -1;
         } else if (series.bars.get(idx).plusDi < 10.0F && series.bars.get(idx).minusDi > 50.0F) {
            series.bars.get(idx + 1).status = 1;
         }
      }
   }

   /**
    * Selects by config.endIndex: 1 markStepCross, 2, 4 or 5 markStochasticCross, and 3 or 6
    * markSmoothedCross.
    */
   public final void dispatchSpreadRule(BarSeries series, IndicatorConfig config) {
      switch (config.endIndex) {
         case 1:
            markStepCross(series);
            break;
         case 2:
         case 4:
         case 5:
            markStochasticCross(series);
            break;
         case 3:
         case 6:
            markSmoothedCross(series);
         default:
            break;
      }
   }

   /**
    * rsi6 crossing up through 30 marks the crossing bar 1, and crossing down through 70 marks it
    * -1. A value exactly at 30 or 70 is no cross.
    */
   public final void markStochasticCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).rsi6 > 30.0 && series.bars.get(idx - 1).rsi6 < 30.0) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).rsi6 < 70.0 && series.bars.get(idx - 1).rsi6 > 70.0) {
            series.bars.get(idx).status = -1;
         }
      }
   }

   /**
    * Smooths rsi6 exponentially with alpha 1/3 (s += (x - s) / 3) across the whole series from bar
    * 0. The seed is the rsi6 of bar startIndex, or 0 when that bar does not exist. Example: a seed
    * of 50 and a first rsi6 of 20 give 40. Both the peak and trough pairs are then checked on the
    * smoothed line.
    */
   public final void markSmoothedCross(BarSeries series) {
      float alpha = 0.33333334F;
      float smoothed = startIndex < barCount ? series.bars.get(startIndex).rsi6 : 0.0F;
      float[] smoothedValues = new float[barCount];
      for (int idx = 0; idx < barCount; idx++) {
         smoothed += alpha * (series.bars.get(idx).rsi6 - smoothed);
         smoothedValues[idx] = smoothed;
      }
      markSeriesPeaks(series, smoothedValues, true, true);
   }

   /**
    * Works as markStochasticCross, plus a sell at idx when rsi6 drops back under 30 and one of
    * bars idx - 1 to idx - 4 carries status 1. Marks are written during the same pass, so an up
    * cross 1 to 4 bars earlier in this scan meets that test, as do marks left from before the
    * call.
    */
   public final void markStepCross(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).rsi6 > 30.0 && series.bars.get(idx - 1).rsi6 < 30.0) {
            series.bars.get(idx).status = 1;
         } else if (series.bars.get(idx).rsi6 < 70.0 && series.bars.get(idx - 1).rsi6 > 70.0) {
            series.bars.get(idx).status = -1;
         } else if (series.bars.get(idx).rsi6 < 30.0 && series.bars.get(idx - 1).rsi6 > 30.0) {
            for (int j = idx - 1; j > idx - 5; --j) {
               if (series.bars.get(j).status == 1) {
                  series.bars.get(idx).status = -1;
                  break;
               }
            }
         }
      }
   }

   /**
    * Selects by config.endIndex: 1 markPivotBuy, 2 markSellOnDrop, 3 markBuyOnRebound, 4
    * markSellOnFallBelow, 5 markBuyOnRise and 6 markSellOnRiseAbove.
    */
   public final void dispatchPivotRule(BarSeries series, IndicatorConfig config) {
      switch (config.endIndex) {
         case 1:
            markPivotBuy(series);
            break;
         case 2:
            markSellOnDrop(series);
            break;
         case 3:
            markBuyOnRebound(series);
            break;
         case 4:
            markSellOnFallBelow(series);
            break;
         case 5:
            markBuyOnRise(series);
            break;
         case 6:
            markSellOnRiseAbove(series);
            break;
         default:
            break;
      }
   }

   /**
    * Buys the bar after a two-bar upward reversal near the recent low. The previous bar closed
    * below its open, and the current bar opened below that close and closed above that open.
    * Either bar's low must be under 103% of the lowest low over the current bar and the 20 before
    * it. Example: a window low of 10.00 gives 10.30.
    */
   public final void markPivotBuy(BarSeries series) {
      for (int idx = startIndex; idx < barCount - 1; idx++) {
         if (series.bars.get(idx).open < series.bars.get(idx - 1).close && series.bars.get(idx).close > series.bars.get(idx - 1).open && series.bars.get(idx - 1).open > series.bars.get(idx - 1).close) {
            float windowLow = this.minLowOverWindow(idx, 20, series);// 近20日最低价

            if (series.bars.get(idx).low < (double)windowLow + (double)windowLow * 0.03 || series.bars.get(idx - 1).low < (double)windowLow + (double)windowLow * 0.03)
               series.bars.get(idx + 1).status = 1;
         }
      }
   }



}
