/*
 * Declares a ViewModel with no state or behaviour of its own.
 */
package com.zalmeno.zurichmunicipal.viewmodels

import androidx.lifecycle.ViewModel

class GroupsListViewModel : ViewModel()
