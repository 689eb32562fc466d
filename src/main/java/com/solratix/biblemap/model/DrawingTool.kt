package com.solratix.biblemap.model

/** The tool applied by one-finger drags while drawing is enabled. */
enum class DrawingTool { PEN, ERASER }
