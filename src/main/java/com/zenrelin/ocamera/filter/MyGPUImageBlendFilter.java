/*
 * Per pixel, the shader blends base b and overlay o as 2·b·o + b²·(1−2o), weights that by the
 * overlay's alpha, then mixes it with the base by mixturePercent; the output keeps the base alpha.
 * setMix keeps currentMix in step with that uniform.
 */
package com.zenrelin.ocamera.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;

/**
 * 柔光叠加滤镜：第二张图以柔光方式叠在原图上，再按 mix 与原图混合；maxMix 是强度为 1 时的 mix
 */
public class MyGPUImageBlendFilter extends GPUImageMixBlendFilter {

    /**
     * For base 0.5 and an opaque overlay of 1.0, light is 2·0.5·1 + 0.25·(1−2) = 0.75; at mix 0.5
     * the output is 0.625.
     */
    public static final String SOFT_LIGHT_MIX_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    mediump vec3 light = 2.0 * base.rgb * overlay.rgb + base.rgb * base.rgb * (1.0 - 2.0 * overlay.rgb);\n" +
            "    mediump vec3 soft = mix(base.rgb, light, overlay.a);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, soft, mixturePercent), base.a);\n" +
            "}";

    private float maxMix;
    private float currentMix;

    public MyGPUImageBlendFilter(float maxMix, float currentMix) {
        super(SOFT_LIGHT_MIX_FRAGMENT_SHADER, currentMix);
        this.maxMix = maxMix;
        this.currentMix = currentMix;
    }

    @Override
    public void setMix(float mix) {
        // Stored before the uniform is set, so getCurrentMix returns the last value passed here.
        currentMix = mix;
        super.setMix(mix);
    }

    public float getMaxMix() {
        return maxMix;
    }

    public float getCurrentMix() {
        return currentMix;
    }
}
