/*
 * Stand-in for BlurView's blur algorithm type (com.eightbitlab:blurview), not served here. The
 * BlurView stand-in blurs nothing, so an algorithm has no member.
 */
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
