package com.mpaas.jsbridge4jerry

import androidx.appcompat.app.AppCompatActivity

/**
 *    @description: 主页面
 */
class MainActivity : AppCompatActivity()
