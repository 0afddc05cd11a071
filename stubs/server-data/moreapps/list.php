{
 "FontView": [
  {
   "name": "Sketch Maker",
   "logo": "{base}logo/1.png",
   "package": "com.example.app1",
   "image": ""
  },
  {
   "name": "Frame Studio",
   "logo": "{base}logo/2.png",
   "package": "com.example.app2",
   "image": ""
  },
  {
   "name": "Collage Pro",
   "logo": "{base}logo/3.png",
   "package": "com.example.app3",
   "image": ""
  },
  {
   "name": "Text Art",
   "logo": "{base}logo/4.png",
   "package": "com.example.app4",
   "image": ""
  }
 ],
 "WildPhotoEditor": [
  {
   "name": "Sketch Maker",
   "logo": "{base}logo/1.png",
   "package": "com.example.app1",
   "image": ""
  },
  {
   "name": "Frame Studio",
   "logo": "{base}logo/2.png",
   "package": "com.example.app2",
   "image": ""
  },
  {
   "name": "Collage Pro",
   "logo": "{base}logo/3.png",
   "package": "com.example.app3",
   "image": ""
  },
  {
   "name": "Text Art",
   "logo": "{base}logo/4.png",
   "package": "com.example.app4",
   "image": ""
  }
 ]
}
