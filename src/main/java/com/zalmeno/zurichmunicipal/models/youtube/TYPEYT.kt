/*
 * Two-value enum whose ordinals follow declaration order, so STANDARD is 0 and HEADER is 1.
 */
package com.zalmeno.zurichmunicipal.models.youtube

enum class TYPEYT {STANDARD, HEADER}
